package app.util

import app.event.payload.EventCategory
import org.json.JSONObject

object JsonHelper {
    /**
     * Writes the category's resources as one object under the key; a null or empty category
     * writes nothing.
     */
    fun putResources(key: String, category: EventCategory?, json: JSONObject) {
        if (category == null || category.resources.isEmpty()) return
        json.put(key, JSONObject().apply { category.resources.forEach { put(it.key, it.value) } })
    }
}
