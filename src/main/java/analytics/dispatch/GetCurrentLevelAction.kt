/*
 * Asks the dispatcher for the current level. With no dispatcher, the callback gets 0 before the
 * not-ready log.
 */
package analytics.dispatch

class GetCurrentLevelAction(
    private val facade: AnalyticsFacade,
    private val callback: (Int) -> Unit,
) : () -> Unit {
    override fun invoke() {
        val d = facade.dispatcher ?: run { callback(0); return facade.logNotReady("getCurrentLevel") }
        d.requestCurrentLevel(callback)
    }
}
