/*
 * Receives each referrer outcome and, separately, the loss of the service connection.
 */
package app.referrer

interface ReferrerStateListener {
    fun onStateChanged(state: ReferrerState)
    fun onDisconnected()
}
