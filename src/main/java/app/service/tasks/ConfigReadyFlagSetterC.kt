/*
 * Defers marking the config ready: invoking it sets ConfigService.isConfigReady to true, nothing
 * else.
 */
package app.service.tasks

import com.devtodev.analytics.internal.services.ConfigService

/**
 * Sets ConfigService.isConfigReady to true
 */
internal class ConfigReadyFlagSetterC(private val service: ConfigService) : () -> Unit {
    override fun invoke() {
        service.isConfigReady = true
    }
}
