package com.devtodev.analytics.internal.validator

/**
 * Answers whether the backend config excludes an event kind, or one value of it.
 */
object Validator {
    /**
     * Event code to the values excluded under it; an empty set excludes the whole kind. Set by
     * ConfigService from the backend config.
     */
    @Volatile
    var exclusions: Map<String, Set<String>> = emptyMap()

    /**
     * A null value asks about the whole kind; a post is matched by its network code.
     */
    fun isExcluded(code: String, value: Any?): Boolean {
        // A code with no entry is never excluded.
        val values = exclusions[code] ?: return false
        // A post matches by its network code and any other value by toString, e.g. step 3 matches
        // "3".
        val key = if (value is SocialNetworkPostData) value.network else value?.toString()
        // A null value is excluded only when the whole kind is.
        return values.isEmpty() || (key != null && key in values)
    }
}
