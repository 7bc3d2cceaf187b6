/*
 * Outcomes of an install referrer attempt as delivered to a ReferrerEventSink: the referrer
 * payload, or one object for each failure or disconnection.
 */
package app.referrer

sealed class ReferrerEvent {
    data class ReferrerReceived(
        val installReferrer: String,
        val googlePlayInstantParam: Boolean,
        val installBeginTimeStampSeconds: Long,
        val referrerClickTimestampSeconds: Long
    ) : ReferrerEvent() {
        /**
         * Prints under the ReferrerData label instead of the class name.
         */
        override fun toString(): String {
            return "ReferrerData(" +
                    "installReferrer=$installReferrer, " +
                    "googlePlayInstantParam=$googlePlayInstantParam, " +
                    "installBeginTimeStampSeconds=$installBeginTimeStampSeconds, " +
                    "referrerClickTimestampSeconds=$referrerClickTimestampSeconds)"
        }
    }

    object SecurityError : ReferrerEvent()
    object DeveloperError : ReferrerEvent()
    object FeatureNotSupported : ReferrerEvent()
    /**
     * Emitted only by ReferrerStateReporter.onDisconnected, because ReferrerState has no matching
     * case.
     */
    object ServiceDisconnected : ReferrerEvent()
    object ClassNotFound : ReferrerEvent()
    object ConnectionFailed : ReferrerEvent()
}
