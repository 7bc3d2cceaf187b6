/*
 * Logs whether the user allows tracking, under the code "ts", with the creation time; equality
 * depends only on the flag, not the timestamp.
 */
package app.event.payload

import org.json.JSONObject

/**
 * For logging the user tracking status.
 */
internal class TrackingStatusEvent(val trackingAllowed: Boolean) : AnalyticsEvent {
    override val code = "ts"
    /**
     * Set at construction, in milliseconds.
     */
    private val timestamp = System.currentTimeMillis()

    override fun toString(): String {
        return StringBuffer().also {
            it.append("\n\t code: $code\n")
            it.append("\t timestamp: $timestamp\n")
            it.append("\t trackingAllowed: $trackingAllowed\n")
        }.toString()
    }

    override fun getJson(): String = JSONObject().apply {
        accumulate("code", code)
        accumulate("timestamp", timestamp)
        accumulate("trackingAllowed", trackingAllowed)
    }.toString()

    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other !is TrackingStatusEvent -> false
            trackingAllowed != other.trackingAllowed -> false
            else -> true
        }
    }

    override fun hashCode(): Int {
        // Returns 1 or 0 from the only field equals compares, so equal events always hash alike.
        return if (trackingAllowed) 1 else 0
    }
}
