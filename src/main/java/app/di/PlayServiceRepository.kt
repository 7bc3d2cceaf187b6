/*
 * Starts an install referrer connection that reports to a listener, and closes it given a handle.
 */
package app.di

import app.referrer.ConnectionHandle
import app.referrer.ReferrerStateListener

interface PlayServiceRepository {
    fun connect(listener: ReferrerStateListener)
    fun disconnect(connectionHandle: ConnectionHandle)
}
