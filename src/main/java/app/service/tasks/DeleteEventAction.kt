/*
 * Defers deleting one stored event from the report service's events table, chosen by its row id.
 */
package app.service.tasks

import app.event.payload.StoredEvent
import app.storage.sql.SqlOperator
import app.storage.sql.SqlValue
import com.devtodev.analytics.internal.services.ReportService
import com.devtodev.analytics.internal.storage.EventParam

/** Action to delete an event from the database  */
internal class DeleteEventAction(
    private val reportService: ReportService,
    private val event: StoredEvent
) : () -> Unit {
    override fun invoke() {
        // JEST_ONE ("=?") with the _id param matches rows whose _id equals event.id, so at most
        // one row matches.
        reportService.eventsTable.delete(
            listOf(event), listOf(EventParam("_id", SqlValue.IdValue(event.id))), SqlOperator.JEST_ONE
        )
    }
}
