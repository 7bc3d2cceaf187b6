package app.referrer

import android.annotation.SuppressLint
import android.os.RemoteException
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
     * Every response code produces one callback; codes without their own branch (service
     * disconnected, permission error) are reported as a connection failure.
     */
    @SuppressLint("SwitchIntDef")
    override fun onInstallReferrerSetupFinished(responseCode: Int) {
        when (responseCode) {
            InstallReferrerClient.InstallReferrerResponse.OK -> {
                // Read from the provider's cached client, which is the same one that started the
                // connection. A service that died since setup is reported as a connection failure.
                val referrer = try {
                    clientProvider.client
                        ?.installReferrer
                } catch (e: RemoteException) {
                    return callback.onConnectionFailed()
                }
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
            InstallReferrerClient.InstallReferrerResponse.DEVELOPER_ERROR -> {
                callback.onDeveloperError()
            }
            else -> {
                callback.onConnectionFailed()
            }
        }
    }

}
