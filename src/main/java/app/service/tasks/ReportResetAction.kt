package app.service.tasks

import com.devtodev.analytics.internal.services.ReportService

/** Action that clears the h_2 and g_2 flags of the report service  */
internal class ReportResetAction : () -> Unit {
    private val service: ReportService

    constructor(service: ReportService) {
        this.service = service
    }

    /**
     * Clears both flags without checking them and triggers no follow-up work.
     */
    override fun invoke() {
        service.h_2 = false
        service.g_2 = false
    }
}
