/*
 * Runs one install referrer connection and reports its outcome to the listener stored by connect.
 * The client's setup result passes through a ReferrerSetupHandler into the shared callback object,
 * which turns it into a ReferrerState for that listener. Exceptions thrown while starting are
 * reported to the listener directly.
 */
package app.di

import app.referrer.ConnectionHandle
import app.referrer.ReferrerCallback
import app.referrer.ReferrerClientFactory
import app.referrer.ReferrerSetupHandler
import app.referrer.ReferrerState
import app.referrer.ReferrerStateListener
import app.referrer.ReferrerStateReporter

class PlayServiceRepositoryImpl(
    private val clientProvider: ReferrerClientFactory,
) : PlayServiceRepository {

    override fun connect(listener: ReferrerStateListener) {
        try {
            // Stored before starting so that early results find it; a later connect replaces it,
            // and results that arrive while none is stored are dropped.
            this.listener = listener
            // With a null client nothing starts and the listener hears nothing.
            clientProvider.client?.startConnection(
                ReferrerSetupHandler(
                    clientProvider = clientProvider,
                    callback = callback,
                )
            )
        } catch (err: SecurityException) {
            listener.onStateChanged(ReferrerState.SecurityError)
        } catch (noClass: NoClassDefFoundError) {
            listener.onStateChanged(ReferrerState.ClassNotFound)
        }
    }

    /**
     * If library classes are missing, the handle is cast to
     * ReferrerStateReporter.SinkDisconnectHandle, so callers must pass that type.
     */
    override fun disconnect(connectionHandle: ConnectionHandle) {
        try {
            clientProvider.client?.apply {
                if (isReady) {
                    endConnection()
                }
            }
            // This is a no-op in callback, so closing sends no state to the listener.
            callback.onConnectionClosed()
        } catch (ex: NoClassDefFoundError) {
            (connectionHandle as ReferrerStateReporter.SinkDisconnectHandle).onDisconnect()
        }
    }

    private var listener: ReferrerStateListener? = null

    private val callback = object : ReferrerCallback {

        override fun onReferrerReceived(
            installReferrer: String,
            googlePlayInstantParam: Boolean,
            installBeginTimestampSeconds: Long,
            referrerClickTimestampSeconds: Long
        ) {
            listener?.onStateChanged(
                ReferrerState.ReferrerPayload(
                    installReferrer = installReferrer,
                    googlePlayInstantParam = googlePlayInstantParam,
                    installBeginTimeStampSeconds = installBeginTimestampSeconds,
                    referrerClickTimestampSeconds = referrerClickTimestampSeconds
                )
            )
        }

        override fun onDeveloperError() {
            listener?.onStateChanged(ReferrerState.DeveloperError)
        }

        override fun onFeatureNotSupported() {
            listener?.onStateChanged(ReferrerState.FeatureNotSupported)
        }

        override fun onConnectionFailed() {
            listener?.onStateChanged(ReferrerState.ConnectionFailed)
        }

        override fun onConnectionClosed() = Unit

        // Goes to onDisconnected, not onStateChanged, so ReferrerStateReporter does not disconnect
        // in response.
        override fun onServiceDisconnected() {
            listener?.onDisconnected()
        }

    }


}
