/*
 * Queues one block that unpauses the pipeline and then sends buffered events, so both steps run in
 * that order within the same queued block.
 */
package analytics.dispatch

import com.devtodev.analytics.internal.queue.QueueManager

class QueueFlushAction(private val pipeline: EventPipeline) : () -> Unit {
    override fun invoke() {
        QueueManager.runIncoming {
            pipeline.setPaused(false)
            pipeline.dispatcher.sendBufferedEvents()
        }
    }
}
