/*
 * Tracks the end of a progression: a clone of the parameters goes through validation. The
 * validated event name and parameters reach the dispatcher unless the event name is excluded under
 * the same key the start action uses.
 */
package analytics.dispatch

import com.devtodev.analytics.external.analytics.DTDFinishProgressionEventParameters
import com.devtodev.analytics.internal.validator.Validator
import com.devtodev.analytics.internal.validator.ValidatorRules

class FinishProgressionEventAction(
    private val facade: AnalyticsFacade,
    private val parameters: DTDFinishProgressionEventParameters,
    private val eventName: String,
) : () -> Unit {
    override fun invoke() {
        val d = facade.dispatcher ?: return facade.logNotReady("finishProgressionEvent")
        ValidatorRules.validateFinishProgressionEvent(eventName, parameters.clone())
            ?.takeIf { !Validator.isExcluded("pe", eventName) }
            ?.let { d.trackFinishProgression(it.eventName, it.parameters) }
    }
}
