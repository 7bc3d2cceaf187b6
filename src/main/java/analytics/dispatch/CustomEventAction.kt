/*
 * Sends a named custom event: validation receives the raw params from the parameters object and
 * returns a name and params that are passed on. Nothing is sent when the event name is excluded or
 * validation yields null.
 */
package analytics.dispatch

import com.devtodev.analytics.external.analytics.DTDCustomEventParameters
import com.devtodev.analytics.internal.validator.Validator
import com.devtodev.analytics.internal.validator.ValidatorRules

class CustomEventAction(
    private val facade: AnalyticsFacade,
    private val eventName: String,
    private val parameters: DTDCustomEventParameters,
) : () -> Unit {
    override fun invoke() {
        val d = facade.dispatcher ?: return facade.logNotReady("customEvent")
        ValidatorRules.validateCustomEvent(eventName, parameters.params)
            ?.takeIf { !Validator.isExcluded("ce", eventName) }
            ?.let { d.trackCustomEvent(it.name, it.params) }
    }
}
