/*
 * Holds a GoogleAdvertising instance in a private field and declares no methods.
 */
package app.di

import app.advertising.GoogleAdvertising

class AdvertisingProvider(
    private val googleAdvertising: GoogleAdvertising,
)
