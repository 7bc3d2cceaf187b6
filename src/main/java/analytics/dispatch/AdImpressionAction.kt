/*
 * Runs as a deferred action that reports one ad impression: it checks that a dispatcher exists,
 * validates the five fields, applies the exclusion check and hands the validated data to the
 * dispatcher.
 */
package analytics.dispatch

import com.devtodev.analytics.internal.validator.Validator
import com.devtodev.analytics.internal.validator.ValidatorRules

class AdImpressionAction(
    private val facade: AnalyticsFacade,
    private val adNetwork: String,
    private val revenue: Double,
    private val placement: String,
    private val adType: String,
    private val currency: String,
) : () -> Unit {
    override fun invoke() {
        val d = facade.dispatcher ?: return facade.logNotReady("adImpression")
        ValidatorRules.validateAdImpression(adNetwork, revenue, placement, adType, currency)
            ?.takeIf { !Validator.isExcluded("adrv", null) }
            ?.let(d::trackAdImpression)
    }
}
