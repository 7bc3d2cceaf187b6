package app.referrer

/**
 * Bridge between the raw referrer client listener and the repository.
 */
interface ReferrerCallback {
    fun onReferrerReceived(
        installReferrer: String,
        googlePlayInstantParam: Boolean,
        installBeginTimestampSeconds: Long,
        referrerClickTimestampSeconds: Long,
    )

    // Called on a developer error, or when setup succeeded but no referrer details could be read
    fun onDeveloperError()
    fun onFeatureNotSupported()
    fun onConnectionFailed()
    fun onConnectionClosed()
    fun onServiceDisconnected()
}
