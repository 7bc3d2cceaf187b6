/*
 * InProgressPushEvent mirrors ButtonPushEvent without a button. The caller supplies the code and
 * timestamp, all four values take part in equals and hashCode, and getJson spreads inProgress into
 * one array element per character. A null or empty inProgress leaves its key out.
 */
package app.tracking

import app.event.payload.AnalyticsEvent
import org.json.JSONArray
import org.json.JSONObject

class InProgressPushEvent(override val code: String, val timestamp: Long,
                          val pushId: Int, val inProgress:String?): AnalyticsEvent {

	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is InProgressPushEvent) return false

		if (code != other.code) return false
		if (timestamp != other.timestamp) return false
		if (pushId != other.pushId) return false
		if (inProgress != other.inProgress) return false

		return true
	}

	override fun getJson(): String {
		return JSONObject().apply {
			accumulate(InProgressPushEvent::code.name, code)
			accumulate(InProgressPushEvent::timestamp.name, timestamp)
			accumulate(InProgressPushEvent::pushId.name, pushId)
			// For example, "xyz" yields a three-element array under "inProgress". An empty string
			// yields no key rather than an empty array.
			if (inProgress != null && inProgress.isNotEmpty()) {
				val inProgressStringArray = JSONArray()
				for (inPr in inProgress.indices) {
					inProgressStringArray.put(inProgress[inPr])

				}
				accumulate(InProgressPushEvent::inProgress.name, inProgressStringArray)
			}
		}.toString()
	}

	override fun hashCode(): Int {
		// Starts from 31 times the code hash plus the timestamp hash, then folds in pushId and
		// inProgress, with null counting as 0.
		var result = 31 * code.hashCode() + timestamp.hashCode()
		result = 31 * result + pushId
		result = 31 * result + (inProgress?.hashCode() ?: 0)
		return result
	}

	override fun toString(): String {
		return StringBuffer().apply {
			append("\n\t code: $code\n")
			append("\t timestamp: $timestamp\n")
			append("\t pushId: $pushId\n")
			if (inProgress != null && inProgress.isNotEmpty()) {
				append("\t inProgress: $inProgress\n")
			}
		}.toString()
	}
}
