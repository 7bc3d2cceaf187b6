package app.event.payload

/**
 * Resource amounts of one kind (spent, earned, bought or a balance), by resource name.
 */
data class EventCategory(val resources: Map<String, Double>)
