/*
 * Records one ad revenue payment for a session under the code "adrv", stamping the wall-clock time
 * when the object is built. getJson serializes it to a JSON string and toString renders an
 * indented text block for logs. Both read the same fields, and both leave out an empty inProgress
 * list just as they do a null one. equals and hashCode cover every constructor field but not the
 * timestamp, so two events with the same data built at different moments compare equal.
 */
package app.event.payload

import org.json.JSONArray
import org.json.JSONObject

internal class AdRevenueEvent(val sessionId: Long, val network: String, val revenue: Double, val source: String?, val placement: String?, val adUnit: String?, val inProgress: List<String>?) : AnalyticsEvent {
    override val code = "adrv"
    /**
     * Milliseconds since the epoch, fixed when the object is created.
     */
    private val timestamp = System.currentTimeMillis()

    override fun toString(): String {
        return StringBuffer().also {
            it.append("\n\t code: $code\n")
            it.append("\t timestamp: $timestamp\n")
            it.append("\t sessionId: $sessionId\n")
            it.append("\t ad_network: $network\n")
            it.append("\t revenue: $revenue\n")
            source?.run { it.append("\t source: $source\n") }
            placement?.run { it.append("\t placement: $placement\n") }
            adUnit?.run { it.append("\t ad_unit: $adUnit\n") }
            inProgress?.run { if (this.isNotEmpty()) it.append("\t inProgress: $inProgress\n") }
        }.toString()
    }

    override fun getJson(): String = JSONObject().apply {
        accumulate("code", code)
        accumulate("timestamp", timestamp)
        accumulate("sessionId", sessionId)
        accumulate("ad_network", network)
        accumulate("revenue", revenue)
        accumulate("source", source)
        accumulate("placement", placement)
        accumulate("ad_unit", adUnit)
        // Copies each string into a JSONArray in list order.
        inProgress?.run { if (this.isNotEmpty()) accumulate("inProgress", JSONArray().apply { this@run.forEach { this.put(it) } }) }
    }.toString()

    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other !is AdRevenueEvent -> false
            sessionId != other.sessionId -> false
            network != other.network -> false
            // Uses Double.equals rather than ==, so NaN matches NaN and 0.0 differs from -0.0,
            // which agrees with revenue.hashCode below.
            !revenue.equals(other.revenue) -> false
            source != other.source -> false
            placement != other.placement -> false
            adUnit != other.adUnit -> false
            inProgress != other.inProgress -> false
            else -> true
        }
    }

    override fun hashCode(): Int {
        var result = sessionId.hashCode()
        result = 31 * result + network.hashCode()
        result = 31 * result + revenue.hashCode()
        // A null field adds 0 to the running 31-based mix.
        result = 31 * result + (source?.hashCode() ?: 0)
        result = 31 * result + (placement?.hashCode() ?: 0)
        result = 31 * result + (adUnit?.hashCode() ?: 0)
        result = 31 * result + (inProgress?.hashCode() ?: 0)
        return result
    }
}
