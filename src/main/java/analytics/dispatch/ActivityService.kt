package analytics.dispatch

import app.storage.sql.IntegerColumnType
import app.storage.sql.SelectParameter
import app.storage.sql.SqlValue
import app.storage.sql.TableStore
import com.devtodev.analytics.internal.storage.EventParam

/**
 * Keeps the user's session in the users row: the session id and the foreground and background
 * times.
 */
class ActivityService internal constructor(private val users: TableStore, private val userRowId: Long) {
    /** A return to the foreground within this many seconds continues the session. */
    @Volatile
    var sessionTimeoutSeconds = 60

    /** The current session's id (its start time in milliseconds), 0 before the first session. */
    var sessionId: Long = read("sessionId") ?: 0L
        private set

    fun updateLastBackgroundTime() {
        update("lastBackgroundTime", System.currentTimeMillis())
    }

    /**
     * Continues the session when the app was in the background for less than the timeout, else
     * starts a new one; answers whether a new session started.
     */
    fun startActivity(): Boolean {
        val now = System.currentTimeMillis()
        val lastBackground = read("lastBackgroundTime")
        val newSession = sessionId == 0L || (lastBackground != null && now - lastBackground > sessionTimeoutSeconds * 1000L)
        if (newSession) {
            sessionId = now
            update("sessionId", now)
        }
        update("lastForegroundTime", now)
        return newSession
    }

    private fun read(column: String): Long? =
        (users.value(SelectParameter(column, IntegerColumnType), where()) as? SqlValue.IntegerValue)?.value

    private fun update(column: String, value: Long) {
        users.update(listOf(EventParam(column, SqlValue.IntegerValue(value))), where())
    }

    private fun where() = listOf(EventParam("_id", SqlValue.IdValue(userRowId)))
}
