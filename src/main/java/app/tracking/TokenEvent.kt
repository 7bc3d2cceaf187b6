/*
 * TokenEvent carries a token and an allowed flag with a caller-supplied code and timestamp. The
 * JSON form writes a fixed code and renames the flag, while equals, hashCode and toString use the
 * stored values as they are.
 */
package app.tracking

import app.event.payload.AnalyticsEvent
import org.json.JSONObject

class TokenEvent(override val code: String, val timestamp: Long, val token: String,
                 val allowed:Boolean): AnalyticsEvent {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TokenEvent) return false

        if (code != other.code) return false
        if (timestamp != other.timestamp) return false
        if (token != other.token) return false
        if (allowed != other.allowed) return false

        return true
    }

    override fun getJson(): String {
        return JSONObject().apply {
            // The literal "pt" is written no matter what the code property holds. That property
            // still takes part in equals, hashCode and toString.
            accumulate("code","pt")
            accumulate(TokenEvent::timestamp.name,timestamp)
            accumulate(TokenEvent::token.name,token)
            // The key is "isAllowed", not the property name, and toString uses the same label.
            accumulate("isAllowed",allowed)

        }.toString()
    }

    override fun hashCode(): Int {
        var result = 31 * code.hashCode() + timestamp.hashCode()
        result = 31 * result + token.hashCode()
        // The flag adds 1 when true and 0 when false.
        result = 31 * result + (if (allowed) 1 else 0)
        return result
    }

    override fun toString(): String {
        return StringBuffer().apply {
            append("\n\t code: $code\n")
            append("\t timestamp: $timestamp\n")
            append("\t token: $token\n")
            append("\t isAllowed: $allowed\n")

        }.toString()
    }
}
