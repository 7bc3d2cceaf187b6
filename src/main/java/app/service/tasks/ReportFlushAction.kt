package app.service.tasks

import com.devtodev.analytics.internal.services.ReportService

/** Clears isSending and, if isSendPending was set, clears it and calls ReportService.sendReport()  */
internal class ReportFlushAction(private val service: ReportService) : () -> Unit {
    /**
     * isSending is always cleared; sendReport() runs only when isSendPending was set, and
     * isSendPending is cleared before that call.
     */
    override fun invoke() {
        service.isSending = false
        if (service.isSendPending) {
            service.isSendPending = false
            service.sendReport()
        }
    }
}
