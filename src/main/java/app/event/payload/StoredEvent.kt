package app.event.payload

/**
 * One row of the events table: its _id, event code and JSON.
 */
internal data class StoredEvent(val id: Long, val code: String, val eventJson: String)
