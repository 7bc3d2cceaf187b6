/*
 * Closed set of outcomes for an advertising identifier lookup: pending, available with a nullable
 * token and a limit-tracking flag, or one of five other results.
 */
package app.advertising

sealed class AdvertisingId {
    object Pending : AdvertisingId()

    data class Available(
        val token: String?,
        val isLimitAdTrackingEnabled: Boolean
    ) : AdvertisingId() {
        /**
         * Logs under the GoogleAdvertisingId label rather than the class name.
         */
        override fun toString(): String {
            return "GoogleAdvertisingId(" +
                    "token=$token, " +
                    "isLimitAdTrackingEnabled=$isLimitAdTrackingEnabled)"
        }
    }

    object Disabled : AdvertisingId()
    object Unsupported : AdvertisingId()
    object Unknown : AdvertisingId()
    object Restricted : AdvertisingId()
    object Cancelled : AdvertisingId()
}
