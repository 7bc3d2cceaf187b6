/*
 * ButtonPushEvent describes a push interaction with a button. The caller supplies both its code
 * and timestamp. getJson leaves out button when it is null and leaves out inProgress when it is
 * null or empty. Otherwise it expands the inProgress string into an array. equals and hashCode
 * cover all five values, including timestamp.
 */
package app.tracking

import app.event.payload.AnalyticsEvent
import org.json.JSONArray
import org.json.JSONObject

class ButtonPushEvent(override val code: String, val timestamp: Long,
                      val pushId: Int, val button: String?, val inProgress:String?)
    : AnalyticsEvent {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ButtonPushEvent) return false

        if (code != other.code) return false
        if (timestamp != other.timestamp) return false
        if (pushId != other.pushId) return false
        if (button != other.button) return false
        if (inProgress != other.inProgress) return false

        return true
    }

    override fun getJson(): String {
        return JSONObject().apply {
            accumulate(ButtonPushEvent::code.name, code)
            accumulate(ButtonPushEvent::timestamp.name, timestamp)
            accumulate(ButtonPushEvent::pushId.name, pushId)
            if (button != null) {
                accumulate(ButtonPushEvent::button.name, button)
            }
            // The array has one element per character of inProgress, so "ab" becomes a two-element
            // array. An empty string is skipped entirely and no key is written.
            if (inProgress != null && inProgress.isNotEmpty()) {
                val inProgressStringArray = JSONArray()
                for (inPr in inProgress.indices) {
                    inProgressStringArray.put(inProgress[inPr])

                }
                accumulate(ButtonPushEvent::inProgress.name, inProgressStringArray)
            }
        }.toString()
    }

    override fun hashCode(): Int {
        // Unlike ProgressionEvent, timestamp is part of the hash here, so equal events must share
        // the same timestamp.
        var result = 31 * code.hashCode() + timestamp.hashCode()
        result = 31 * result + pushId
        result = 31 * result + (button?.hashCode() ?: 0)
        result = 31 * result + (inProgress?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return StringBuffer().apply {
            append("\n\t code: $code\n")
            append("\t timestamp: $timestamp\n")
            append("\t pushId: $pushId\n")
            if (button!=null) {
                append("\t button: $button\n")
            }
            // toString prints inProgress as the raw string rather than character by character.
            if (inProgress != null && inProgress.isNotEmpty()) {
                append("\t inProgress: $inProgress\n")
            }
        }.toString()
    }
}
