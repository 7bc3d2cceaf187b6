/*
 * Validates raw receipt strings into the JSONObject list the dispatcher tracks, and no exclusion
 * check runs before tracking.
 */
package analytics.dispatch

import com.devtodev.analytics.internal.validator.ValidatorRules

class SubscriptionHistoryAction(
    private val facade: AnalyticsFacade,
    private val receipts: List<String>,
) : () -> Unit {
    override fun invoke() {
        val d = facade.dispatcher ?: return facade.logNotReady("subscriptionHistory")
        ValidatorRules.validateSubscriptionHistory(receipts)?.let(d::trackSubscriptionHistory)
    }
}
