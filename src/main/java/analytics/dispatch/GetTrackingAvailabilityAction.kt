/*
 * Queries tracking availability from the dispatcher. If none exists, the callback is answered
 * true, not false, before the not-ready log.
 */
package analytics.dispatch

class GetTrackingAvailabilityAction(
    private val facade: AnalyticsFacade,
    private val callback: (Boolean) -> Unit,
) : () -> Unit {
    override fun invoke() {
        val d = facade.dispatcher ?: run { callback(true); return facade.logNotReady("getTrackingAvailability") }
        d.requestTrackingAvailability(callback)
    }
}
