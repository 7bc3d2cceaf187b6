/*
 * Schedules an update of the activity service's last background time on QueueManager's incoming
 * queue, rather than updating it directly inside invoke.
 */
package analytics.dispatch

import com.devtodev.analytics.internal.queue.QueueManager

class QueueBackgroundTimeAction(private val pipeline: EventPipeline) : () -> Unit {
    override fun invoke() {
        QueueManager.runIncoming {
            pipeline.facade.activityService.updateLastBackgroundTime()
        }
    }
}
