package com.devtodev.analytics.internal.backend

import org.json.JSONObject

/**
 * The SDK config from the backend: excluded event kinds or values (an empty set excludes the whole
 * kind) and how many stored events make a report.
 */
internal data class BackendConfig(val exclusions: Map<String, Set<String>>, val eventsForReport: Int) {
    companion object {
        /** Reads the backend's JSON; keys it lacks take their defaults, so '{}' is the default config. */
        fun fromJson(json: String): BackendConfig {
            // Input that is not a JSON object throws JSONException.
            val root = JSONObject(json)
            val excluded = root.optJSONObject("exclusions") ?: JSONObject()
            // Each exclusion value must be an array, else getJSONArray throws JSONException.
            val exclusions = excluded.keys().asSequence().associateWith { code ->
                val values = excluded.getJSONArray(code)
                (0 until values.length()).map { values.getString(it) }.toSet()
            }
            // Forty stored events make a report when the key is absent.
            return BackendConfig(exclusions, root.optInt("eventsForReport", 40))
        }
    }
}
