/*
 * Defers a call to ConfigService.getBackendIdentifiers: the constructor captures the project id,
 * application key, identifiers and config creation time, and invoking the function passes them
 * unchanged.
 */
package app.service.tasks

import com.devtodev.analytics.internal.backend.Identifiers
import com.devtodev.analytics.internal.services.ConfigService

/**
 * Calls ConfigService.getBackendIdentifiers with the captured arguments
 */
internal class BackendIdentifiersTask(
    private val service: ConfigService,
    private val projectId: Long,
    private val applicationKey: String,
    private val ids: Identifiers,
    private val createTimeForConfig: Long
) : () -> Unit {
    override fun invoke() {
        service.getBackendIdentifiers(projectId, applicationKey, ids, createTimeForConfig)
    }
}
