/*
 * App launch marker holding only a code and a timestamp. Both are constructor properties,
 * defaulting to "al" and the current time, so here the timestamp does take part in equals and
 * hashCode. Two launches built a millisecond apart are unequal, while passing an explicit
 * timestamp makes them reproducible.
 */
package app.event.payload

import org.json.JSONObject

internal class LaunchEvent(override val code: String = "al", val timestamp: Long = System.currentTimeMillis()) : AnalyticsEvent {

    override fun getJson(): String = JSONObject().apply {
        accumulate("code", code)
        accumulate("timestamp", timestamp)
    }.toString()

    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other !is LaunchEvent -> false
            code != other.code -> false
            timestamp != other.timestamp -> false
            else -> true
        }
    }

    override fun hashCode(): Int {
        var result = code.hashCode()
        result = 31 * result + timestamp.hashCode()
        return result
    }

    override fun toString(): String {
        return StringBuffer().also {
            it.append("\n\t code: $code\n")
            it.append("\t timestamp: $timestamp\n")
        }.toString()
    }
}
