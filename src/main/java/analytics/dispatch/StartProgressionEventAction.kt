/*
 * Tracks the start of a progression by validating a clone of the parameters. The validated
 * parameters go to the dispatcher with the eventName given to the constructor, and nothing is sent
 * when the name is excluded or validation returns null.
 */
package analytics.dispatch

import com.devtodev.analytics.external.analytics.DTDStartProgressionEventParameters
import com.devtodev.analytics.internal.validator.Validator
import com.devtodev.analytics.internal.validator.ValidatorRules

class StartProgressionEventAction(
    private val facade: AnalyticsFacade,
    private val parameters: DTDStartProgressionEventParameters,
    private val eventName: String,
) : () -> Unit {
    override fun invoke() {
        val d = facade.dispatcher ?: return facade.logNotReady("startProgressionEvent")
        ValidatorRules.validateStartProgressionEvent(eventName, parameters.clone())
            ?.takeIf { !Validator.isExcluded("pe", eventName) }
            ?.let { d.trackStartProgression(eventName, it) }
    }
}
