/*
 * Records where a user came from for a session, with optional source, campaign, content, medium
 * and term strings, under the code "rf". Here inProgress is a single String rather than a list, so
 * getJson emits one array element per character while toString prints the string whole. For "ab",
 * the JSON holds a two-element array and the log shows ab. An empty string is left out of both
 * outputs. equals and hashCode use every constructor field but not the creation timestamp.
 */
package app.event.payload

import org.json.JSONArray
import org.json.JSONObject

/**
 * For setting a user source.
 */
internal class ReferrerEvent(
        val sessionId: Long, val source: String?, val campaign: String?,
        val content: String?, val medium: String?, val term: String?, val inProgress: String?
) : AnalyticsEvent {
    override val code = "rf"
    /**
     * Milliseconds since the epoch, captured once when the event is built.
     */
    private val timestamp = System.currentTimeMillis()

    override fun getJson(): String = JSONObject().also {
        it.accumulate("code", code)
        it.accumulate("timestamp", timestamp)
        it.accumulate("sessionId", sessionId)
        it.accumulate("source", source)
        it.accumulate("campaign", campaign)
        it.accumulate("content", content)
        it.accumulate("medium", medium)
        it.accumulate("term", term)
        // Each character of the string goes into the array separately.
        inProgress?.run { if (this.isNotEmpty()) it.accumulate("inProgress", JSONArray().apply { for (i in this@run.indices) this.put(this@run[i]) }) }
    }.toString()

    override fun toString(): String {
        return StringBuffer().also {
            it.append("\n\t code: $code\n")
            it.append("\t timestamp: $timestamp\n")
            it.append("\t sessionId: $sessionId\n")
            // Null optional fields are left out of the log text rather than printed as null.
            source?.run { it.append("\t source: $source\n") }
            campaign?.run { it.append("\t campaign: $campaign\n") }
            content?.run { it.append("\t content: $content\n") }
            medium?.run { it.append("\t medium: $medium\n") }
            term?.run { it.append("\t term: $term\n") }
            inProgress?.run { if (this.isNotEmpty()) it.append("\t inProgress: $inProgress\n") }
        }.toString()
    }

    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other !is ReferrerEvent -> false
            sessionId != other.sessionId -> false
            source != other.source -> false
            campaign != other.campaign -> false
            content != other.content -> false
            medium != other.medium -> false
            term != other.term -> false
            inProgress != other.inProgress -> false
            else -> true
        }
    }

    /**
     * 31-based mix over the fields equals compares; each null adds 0.
     */
    override fun hashCode(): Int {
        var result = sessionId.hashCode()
        result = 31 * result + (source?.hashCode() ?: 0)
        result = 31 * result + (campaign?.hashCode() ?: 0)
        result = 31 * result + (content?.hashCode() ?: 0)
        result = 31 * result + (medium?.hashCode() ?: 0)
        result = 31 * result + (term?.hashCode() ?: 0)
        result = 31 * result + (inProgress?.hashCode() ?: 0)
        return result
    }
}
