package app.service.tasks

import com.devtodev.analytics.internal.services.ReportService

/** Action that clears the isSendPending and isSending flags of the report service  */
internal class ReportResetAction(private val service: ReportService) : () -> Unit {
    /**
     * Clears both flags without checking them and triggers no follow-up work.
     */
    override fun invoke() {
        service.isSendPending = false
        service.isSending = false
    }
}
