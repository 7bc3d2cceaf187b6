package com.devtodev.analytics.internal.backend

/**
 * Where the SDK reaches its backend.
 */
object BackendSettings {
    /**
     * Base address of the backend, starting from the system property devtodev.server.url; null
     * means nothing is sent, so every send fails and the events stay stored.
     */
    @JvmStatic
    @Volatile
    var serverUrl: String? = System.getProperty("devtodev.server.url")
}
