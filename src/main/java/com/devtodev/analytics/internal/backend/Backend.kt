/*
 * Sends one HTTP request to the backend per call and hands back the response body as a string. get
 * and post both go through call. call builds the address from the base, the path and the
 * URL-encoded query, and reads the body only on a 200 answer. Any IOException along the way is
 * logged and becomes null, so callers only ever see a body or null.
 */
package com.devtodev.analytics.internal.backend

import com.devtodev.analytics.internal.logger.Logger
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * Calls the backend at [BackendSettings.serverUrl]; each call answers the response body, or null
 * when no address is set, the backend cannot be reached or it answers other than 200.
 */
internal object Backend {
    fun get(path: String, query: Map<String, String>): String? = call("GET", path, query, null)

    fun post(path: String, query: Map<String, String>, body: String): String? = call("POST", path, query, body)

    private fun call(method: String, path: String, query: Map<String, String>, body: String?): String? {
        val base = BackendSettings.serverUrl ?: return null
        // Only the values are URL-encoded and the keys go in as written; an empty query map still
        // leaves a bare '?' after the path.
        val params = query.entries.joinToString("&") { it.key + "=" + URLEncoder.encode(it.value, "UTF-8") }
        return try {
            // trimEnd drops trailing slashes from the base, so a base ending in '/' plus the path
            // '/config' gives a single slash between them.
            val connection = URL(base.trimEnd('/') + path + "?" + params).openConnection() as HttpURLConnection
            try {
                connection.requestMethod = method
                // Ten seconds each to connect and to read, so a stalled backend ends as a timeout
                // IOException, and so as null, rather than a hang.
                connection.connectTimeout = 10000
                connection.readTimeout = 10000
                if (body != null) {
                    connection.doOutput = true
                    connection.setRequestProperty("Content-Type", "application/json")
                    connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
                }
                // Any status other than 200, including other 2xx codes, answers null without
                // reading the body.
                if (connection.responseCode != 200) null
                else connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
            } finally {
                connection.disconnect()
            }
        } catch (e: java.io.IOException) {
            Logger.debug("[Backend] $method $path failed: " + e.message, null)
            null
        }
    }
}
