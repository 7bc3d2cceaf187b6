/*
 * Defers ConfigService.receiveSdkConfig, calling it once per invoke with no arguments.
 */
package app.service.tasks

import com.devtodev.analytics.internal.services.ConfigService

/**
 * Handles receiving SDK configuration
 */
internal class ReceiveSdkConfigAction(private val service: ConfigService) : () -> Unit {
    override fun invoke() {
        service.receiveSdkConfig()
    }
}
