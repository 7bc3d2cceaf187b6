/*
 * Holds an AndroidApplication in a private field and declares no methods.
 */
package app.di

import app.device.AndroidApplication

class ApplicationProvider(
    private val androidApplication: AndroidApplication,

    )
