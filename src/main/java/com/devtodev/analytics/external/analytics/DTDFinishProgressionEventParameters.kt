package com.devtodev.analytics.external.analytics

/**
 * How a progression ended: success, duration in seconds (from the start when not set) and the
 * resources spent and earned.
 */
class DTDFinishProgressionEventParameters {
    /**
     * False unless set, so a progression counts as not completed by default.
     */
    var successfulCompletion: Boolean = false
    /**
     * Null leaves the duration to the start; ValidatorRules refuses a negative one.
     */
    var duration: Int? = null
    var spent: Map<String, Long>? = null
    var earned: Map<String, Long>? = null

    /**
     * A copy whose maps are the copy's own, so changing it leaves this object as it is.
     */
    fun clone(): DTDFinishProgressionEventParameters = DTDFinishProgressionEventParameters().also {
        it.successfulCompletion = successfulCompletion
        it.duration = duration
        it.spent = spent?.toMap()
        it.earned = earned?.toMap()
    }
}
