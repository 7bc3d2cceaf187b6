package com.devtodev.analytics.external.analytics

/**
 * Where a progression starts: its source and difficulty, both optional.
 */
class DTDStartProgressionEventParameters {
    var source: String? = null
    var difficulty: Int? = null

    /**
     * Both fields hold immutable values, so copying them keeps the copy independent.
     */
    fun clone(): DTDStartProgressionEventParameters = DTDStartProgressionEventParameters().also {
        it.source = source
        it.difficulty = difficulty
    }
}
