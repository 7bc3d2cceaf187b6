/*
 * Reports reaching a level within a session under the code "lu", along with the resource balance
 * and the spent, earned and bought categories. toString prints each category as a header plus one
 * line per resource, but only when the category is non-null and has entries. getJson hands each
 * category to JsonHelper.putResources. Because spent, earned and bought are var, changing them
 * after the event sits in a hash-based collection changes its equals and hashCode. The creation
 * timestamp is excluded from equality.
 */
package app.event.payload

import app.util.JsonHelper
import org.json.JSONArray
import org.json.JSONObject

/**
 * Level-up event with the resource balance and the spent, earned and bought resources.
 */
internal class LevelUpEvent(
        val level: Int, val sessionId: Long, val balance: EventCategory?, var spent: EventCategory?, var earned: EventCategory?,
        var bought: EventCategory?, val inProgress: List<String>?
) : AnalyticsEvent {
    override val code = "lu"
    /**
     * Creation time in milliseconds; not part of equals or hashCode.
     */
    private val timestamp = System.currentTimeMillis()

    override fun toString(): String {
        return StringBuffer().also {
            it.append("\n\t code: $code\n")
            it.append("\t timestamp: $timestamp\n")
            it.append("\t level: $level\n")
            it.append("\t sessionId: $sessionId\n")
            // The header is skipped for a null or empty category. A balance of {gold=10} prints
            // "balance:" and then the line "resource: gold amount: 10". The next three blocks
            // follow the same rule.
            balance?.run {
                if (this.resources.isNotEmpty()) {
                    it.append("\t balance: \n")
                    this.resources.forEach { resource ->
                        it.append("\t\tresource: ${resource.key} amount: ${resource.value} \n")
                    }
                }
            }
            spent?.run {
                if (this.resources.isNotEmpty()) {
                    it.append("\t spent: \n")
                    this.resources.forEach { resource ->
                        it.append("\t\tresource: ${resource.key} amount: ${resource.value} \n")
                    }
                }
            }
            earned?.run {
                if (this.resources.isNotEmpty()) {
                    it.append("\t earned: \n")
                    this.resources.forEach { resource ->
                        it.append("\t\tresource: ${resource.key} amount: ${resource.value} \n")
                    }
                }
            }
            bought?.run {
                if (this.resources.isNotEmpty()) {
                    it.append("\t bought: \n")
                    this.resources.forEach { resource ->
                        it.append("\t\tresource: ${resource.key} amount: ${resource.value} \n")
                    }
                }
            }
            // An empty list prints nothing, the same as null.
            this.inProgress?.run { if (this.isNotEmpty()) it.append("\t inProgress: $inProgress\n") }
        }.toString()
    }

    override fun getJson(): String = JSONObject().also {
        it.accumulate("code", code)
        it.accumulate("timestamp", timestamp)
        it.accumulate("level", level)
        JsonHelper.putResources("balance", balance, it)
        JsonHelper.putResources("spent", spent, it)
        JsonHelper.putResources("earned", earned, it)
        JsonHelper.putResources("bought", bought, it)
        // Written after the resource sections, unlike toString, where it comes right after level.
        it.accumulate("sessionId", sessionId)
        // Only a non-empty list is written, as a JSONArray of its strings in order.
        inProgress?.run { if (this.isNotEmpty()) it.accumulate("inProgress", JSONArray().apply { this@run.forEach { element -> this.put(element) } }) }
    }.toString()

    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other !is LevelUpEvent -> false
            level != other.level -> false
            sessionId != other.sessionId -> false
            balance != other.balance -> false
            spent != other.spent -> false
            earned != other.earned -> false
            bought != other.bought -> false
            inProgress != other.inProgress -> false
            else -> true
        }
    }

    /**
     * Starts from level itself, then mixes in each category's resources rather than the category
     * object, with null adding 0.
     */
    override fun hashCode(): Int {
        var result = level
        result = 31 * result + sessionId.hashCode()
        result = 31 * result + (balance?.resources?.hashCode() ?: 0)
        result = 31 * result + (spent?.resources?.hashCode() ?: 0)
        result = 31 * result + (earned?.resources?.hashCode() ?: 0)
        result = 31 * result + (bought?.resources?.hashCode() ?: 0)
        result = 31 * result + (inProgress?.hashCode() ?: 0)
        return result
    }
}
