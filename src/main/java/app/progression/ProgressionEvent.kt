/*
 * ProgressionEvent builds the JSON payload for a progression event with the fixed code "pe". The
 * event's own fields sit at the top level, the ProgressionParameter values go in a nested
 * "parameters" object, and JsonHelper.putResources writes spent and earned into the same outer
 * object. The creation timestamp is serialized and printed, but equals and hashCode leave it out.
 * So two events built from equal inputs at different moments are equal.
 */
package app.progression

import app.event.payload.AnalyticsEvent
import app.event.payload.EventCategory
import app.util.JsonHelper
import org.json.JSONObject

/**
 * Progression event ("pe"): the player's level, the name of the progression,
 * its outcome parameters and the resources spent and earned.
 */
class ProgressionEvent(val sessionId: Long, val level: Int, val name: String,
                            val parameters: ProgressionParameter,
                            val spent: EventCategory?,
                            val earned: EventCategory?): AnalyticsEvent {
    override val code: String = "pe"
    /**
     * Captured when the event is constructed, not when getJson runs; calling getJson twice gives
     * the same timestamp.
     */
    val timestamp = System.currentTimeMillis()

    override fun getJson(): String {
        return JSONObject().apply {
            // Each key is the Kotlin property name taken from a property reference, such as
            // "sessionId", so renaming a property changes the JSON key. Each key is added once to
            // a fresh object, so accumulate stores a plain value and not an array.
            accumulate(ProgressionEvent::code.name, code)
            accumulate(ProgressionEvent::timestamp.name, timestamp)
            accumulate(ProgressionEvent::sessionId.name, sessionId)
            accumulate(ProgressionEvent::level.name, level)
            accumulate(ProgressionEvent::name.name, name)

            // Built separately and attached as one object, so the outer JSON holds success,
            // source, difficulty and duration under a single "parameters" key.
            val parametersObj = JSONObject()
            with(parametersObj) {
                accumulate(ProgressionParameter::success.name, parameters.success)
                accumulate(ProgressionParameter::source.name, parameters.source)
                accumulate(ProgressionParameter::difficulty.name, parameters.difficulty)

                // Duration is checked for null and written only when present; the other parameters
                // are passed through as they are.
                if (parameters.duration != null) {
                    accumulate(ProgressionParameter::duration.name, parameters.duration)
                }

            }
            accumulate(ProgressionEvent::parameters.name, parametersObj)

            // Spent and earned go through JsonHelper.putResources, which receives the outer object to
            // write into.
            JsonHelper.putResources(ProgressionEvent::spent.name, spent, this)
            JsonHelper.putResources(ProgressionEvent::earned.name, earned, this)
        }.toString()
    }

    /**
     * Folds sessionId, level, name and parameters with the usual 31 multiplier and leaves
     * timestamp out, matching equals.
     */
    override fun hashCode(): Int {
        var result = sessionId.hashCode()
        result = 31 * result + level
        result = 31 * result + name.hashCode()
        result = 31 * result + parameters.hashCode()
        // Only the resources map of each category is hashed; a null category adds 0.
        result = 31 * result + (spent?.resources?.hashCode() ?: 0)
        result = 31 * result + (earned?.resources?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return StringBuffer().apply {
            append("\n\t code: $code\n")
            append("\t timestamp: $timestamp\n")
            append("\t sessionId: $sessionId\n")
            append("\t level: $level\n")
            append("\t name: $name\n")

            // A spent block appears only when the category exists and has at least one resource;
            // each amount is printed after toLong.
            if (spent != null && spent.resources.isNotEmpty()) {
                append("\t spent: \n")
                for ((key, value) in spent.resources) {
                    append("\t\tresource: $key amount: ${value.toLong()} \n")
                }
            }

            if (earned != null && earned.resources.isNotEmpty()) {
                append("\t earned: \n")
                for ((key, value) in earned.resources) {
                    append("\t\tresource: $key amount: ${value.toLong()} \n")
                }
            }

            // success is always printed; duration, difficulty and source each get a line only when
            // non-null.
            append("\t parameters:\n")
            append("\t\tsuccess: ${parameters.success} \n")

            if (parameters.duration != null) {
                append("\t\tduration: ${parameters.duration} \n")
            }
            if (parameters.difficulty != null) {
                append("\t\tdifficulty: ${parameters.difficulty} \n")
            }
            if (parameters.source != null) {
                append("\t\tsource: ${parameters.source} \n")
            }

        }.toString()
    }

    /**
     * Compares every constructor value, including the whole spent and earned categories, but not
     * timestamp.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ProgressionEvent) return false

        if (sessionId != other.sessionId) return false
        if (level != other.level) return false
        if (name != other.name) return false
        if (parameters != other.parameters) return false
        if (spent != other.spent) return false
        if (earned != other.earned) return false

        return true
    }

}
