/*
 * Forwards the account id request to the dispatcher. With no dispatcher, the callback gets an
 * empty string first and then the not-ready log is written.
 */
package analytics.dispatch

class GetObfuscatedAccountIdAction(
    private val facade: AnalyticsFacade,
    private val callback: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        val d = facade.dispatcher ?: run { callback(""); return facade.logNotReady("getObfuscatedAccountId") }
        d.requestObfuscatedAccountId(callback)
    }
}
