/*
 * Result of one connection attempt as handed to a ReferrerStateListener: either the referrer data
 * that was read or a kind of failure.
 */
package app.referrer

sealed class ReferrerState {

    data class ReferrerPayload(
        val installReferrer: String,
        val googlePlayInstantParam: Boolean,
        val installBeginTimeStampSeconds: Long,
        val referrerClickTimestampSeconds: Long
    ) : ReferrerState() {
        /**
         * Prints under the InstallReferrerData label.
         */
        override fun toString(): String {
            return "InstallReferrerData(" +
                    "installReferrer=$installReferrer, " +
                    "googlePlayInstantParam=$googlePlayInstantParam, " +
                    "installBeginTimeStampSeconds=$installBeginTimeStampSeconds, " +
                    "referrerClickTimestampSeconds=$referrerClickTimestampSeconds)"
        }
    }

    /**
     * A new subtype here needs a matching branch in ReferrerStateReporter.onStateChanged, whose
     * when lists every case.
     */
    object SecurityError : ReferrerState()
    object DeveloperError : ReferrerState()
    object FeatureNotSupported : ReferrerState()
    object ClassNotFound : ReferrerState()
    object ConnectionFailed : ReferrerState()
}
