package app.service.tasks

import com.devtodev.analytics.internal.services.ReportService

/** Clears g_2 and, if h_2 was set, clears it and calls ReportService.a()  */
internal class ReportFlushAction : () -> Unit {
    private val service: ReportService

    constructor(service: ReportService) {
        this.service = service
    }

    /**
     * g_2 is always cleared; a() runs only when h_2 was set, and h_2 is cleared before that call.
     */
    override fun invoke() {
        service.g_2 = false
        if (service.h_2) {
            service.h_2 = false
            service.a()
        }
    }
}
