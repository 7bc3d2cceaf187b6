/*
 * Bridges repository results to a ReferrerEventSink: each ReferrerState becomes the matching
 * ReferrerEvent, and the connection is then closed through the held repository. A service
 * disconnection emits ServiceDisconnected but closes nothing.
 */
package app.referrer

internal class ReferrerStateReporter(
    private val sink: ReferrerEventSink,
    private val holder: ReferrerRepositoryHolder,
) : ReferrerStateListener {

    /**
     * Every state, success or failure, triggers a disconnect once its event has been emitted.
     */
    override fun onStateChanged(state: ReferrerState) {
        when (state) {
            is ReferrerState.ReferrerPayload -> {
                sink.emit(
                    ReferrerEvent.ReferrerReceived(
                        installReferrer = state.installReferrer,
                        googlePlayInstantParam = state.googlePlayInstantParam,
                        installBeginTimeStampSeconds = state.installBeginTimeStampSeconds,
                        referrerClickTimestampSeconds = state.referrerClickTimestampSeconds
                    )
                )
            }
            ReferrerState.FeatureNotSupported -> sink.emit(ReferrerEvent.FeatureNotSupported)
            ReferrerState.DeveloperError -> sink.emit(ReferrerEvent.DeveloperError)
            ReferrerState.ConnectionFailed -> sink.emit(ReferrerEvent.ConnectionFailed)
            ReferrerState.SecurityError -> sink.emit(ReferrerEvent.SecurityError)
            ReferrerState.ClassNotFound -> sink.emit(ReferrerEvent.ClassNotFound)
        }
        // The handle lets the repository reach this sink if ending the connection runs into
        // missing classes.
        holder.repository.disconnect(SinkDisconnectHandle(sink))
    }

    override fun onDisconnected() {
        sink.emit(ReferrerEvent.ServiceDisconnected)
    }

    class SinkDisconnectHandle(
        private val sink: ReferrerEventSink,
    ) : ConnectionHandle {
        /**
         * Sends ClassNotFound through accept rather than emit.
         */
        fun onDisconnect() = sink.accept(ReferrerEvent.ClassNotFound)
    }

}
