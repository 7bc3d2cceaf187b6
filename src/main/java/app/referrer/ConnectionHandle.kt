/*
 * Marker type passed to disconnect; it declares no members.
 */
package app.referrer

interface ConnectionHandle
