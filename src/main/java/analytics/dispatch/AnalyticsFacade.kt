package analytics.dispatch

import com.devtodev.analytics.internal.logger.Logger

/**
 * What the public calls reach: the dispatcher, null until the SDK is initialized, and the
 * activity service that keeps the foreground and background times.
 */
class AnalyticsFacade {
    @Volatile
    var dispatcher: EventDispatcher? = null

    lateinit var activityService: ActivityService

    fun logNotReady(name: String) {
        Logger.debug("$name: the SDK is not initialized yet, the call is dropped", null)
    }
}
