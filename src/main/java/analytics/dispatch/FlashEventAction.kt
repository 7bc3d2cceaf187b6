/*
 * Sends a launch event stamped with the current time in milliseconds straight through
 * sendFlashEvent, unless its key is excluded.
 */
package analytics.dispatch

import app.event.payload.LaunchEvent
import com.devtodev.analytics.internal.validator.Validator

class FlashEventAction(private val pipeline: EventPipeline) : () -> Unit {
    override fun invoke() {
        if (!Validator.isExcluded("al", null)) {
            pipeline.dispatcher.sendFlashEvent(LaunchEvent("al", System.currentTimeMillis()))
        }
    }
}
