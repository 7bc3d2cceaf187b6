/*
 * Requests the device id through the dispatcher. With no dispatcher, the callback receives an
 * empty string and then the not-ready message is logged.
 */
package analytics.dispatch

class GetDeviceIdAction(
    private val facade: AnalyticsFacade,
    private val callback: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        val d = facade.dispatcher ?: run { callback(""); return facade.logNotReady("getDeviceId") }
        d.requestDeviceId(callback)
    }
}
