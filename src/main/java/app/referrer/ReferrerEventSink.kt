/*
 * Receives referrer events through two entry points, accept and emit.
 */
package app.referrer

interface ReferrerEventSink {
    fun accept(event: ReferrerEvent)
    fun emit(event: ReferrerEvent)
}
