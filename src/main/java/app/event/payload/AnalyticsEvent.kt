/*
 * Contract every payload shares: a short type code and JSON serialization.
 */
package app.event.payload

interface AnalyticsEvent {

    val code: String

    fun getJson(): String
}
