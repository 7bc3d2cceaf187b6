package com.devtodev.analytics.external.analytics

/**
 * Named parameters of a custom event, kept in the order they were added.
 */
class DTDCustomEventParameters {
    val params: MutableMap<String, Any> = LinkedHashMap()

    /**
     * Adding a key again keeps its first position and takes the new value.
     */
    fun add(key: String, value: String) {
        params[key] = value
    }
}
