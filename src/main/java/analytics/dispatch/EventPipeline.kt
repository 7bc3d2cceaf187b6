package analytics.dispatch

/**
 * The initialized dispatcher and its facade, for the actions that send or pause.
 */
class EventPipeline(val dispatcher: EventDispatcherImpl, val facade: AnalyticsFacade) {
    fun setPaused(paused: Boolean) = dispatcher.setPaused(paused)
}
