/*
 * Defers delivering a captured BackendConfig to ConfigService.onSdkConfigUpdate.
 */
package app.service.tasks

import com.devtodev.analytics.internal.backend.BackendConfig
import com.devtodev.analytics.internal.services.ConfigService

/** Notifier for SDK configuration updates  */
internal class SdkConfigUpdateNotifier(
    private val service: ConfigService,
    private val config: BackendConfig
) : () -> Unit {
    override fun invoke() {
        // When no listener is set, the safe call skips it and nothing happens.
        service.onSdkConfigUpdate?.invoke(config)
    }
}
