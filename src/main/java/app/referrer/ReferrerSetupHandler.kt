package app.referrer

import android.annotation.SuppressLint
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener

internal class ReferrerSetupHandler(
    private val clientProvider: ReferrerClientFactory,
    private val callback: ReferrerCallback,
) : InstallReferrerStateListener {

    /**
     * Can arrive after setup finished; the repository forwards it as onDisconnected.
     */
    override fun onInstallReferrerServiceDisconnected() {
        callback.onServiceDisconnected()
    }

    /**
     * Other response codes match no branch and produce no callback, leaving the listener without a
     * state.
     */
    @SuppressLint("SwitchIntDef")
    override fun onInstallReferrerSetupFinished(responseCode: Int) {
        when (responseCode) {
            InstallReferrerClient.InstallReferrerResponse.OK -> {
                // Read from the provider's cached client, which is the same one that started the
                // connection.
                val referrer = clientProvider.client
                    ?.installReferrer
                if (referrer != null) {
                    callback.onReferrerReceived(
                        installReferrer = referrer.installReferrer,
                        googlePlayInstantParam = referrer.googlePlayInstantParam,
                        installBeginTimestampSeconds = referrer.installBeginTimestampSeconds,
                        referrerClickTimestampSeconds = referrer.referrerClickTimestampSeconds
                    )
                } else {
                    // A missing referrer on OK is reported as DeveloperError.
                    callback.onDeveloperError()
                }
            }
            InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE -> {
                callback.onConnectionFailed()
            }
            InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED -> {
                callback.onFeatureNotSupported()
            }
        }
    }

}
