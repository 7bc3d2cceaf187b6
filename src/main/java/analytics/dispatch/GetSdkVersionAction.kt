/*
 * Passes the SDK version request to the dispatcher. Without one, the callback receives an empty
 * string and the call is logged as not ready.
 */
package analytics.dispatch

class GetSdkVersionAction(
    private val facade: AnalyticsFacade,
    private val callback: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        val d = facade.dispatcher ?: run { callback(""); return facade.logNotReady("getSDKVersion") }
        d.requestSdkVersion(callback)
    }
}
