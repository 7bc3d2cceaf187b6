/*
 * Logs at debug level, then asks the pipeline's dispatcher to send its buffered events.
 */
package analytics.dispatch

import com.devtodev.analytics.internal.logger.Logger

class EnoughEventsFlushAction(private val pipeline: EventPipeline) : () -> Unit {
    override fun invoke() {
        Logger.debug("There are enough events for dispatching", null)
        pipeline.dispatcher.sendBufferedEvents()
    }
}
