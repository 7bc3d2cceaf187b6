package com.devtodev.analytics.internal.backend

/**
 * The device's own identifier, for which the backend hands out a devtodev id.
 */
internal data class Identifiers(val deviceIdentifier: String)
