package com.devtodev.analytics.internal.services

import android.database.sqlite.SQLiteOpenHelper
import app.event.payload.StoredEvent
import app.service.tasks.DeleteEventAction
import app.service.tasks.ReportFlushAction
import app.service.tasks.ReportResetAction
import app.storage.sql.IntegerColumnType
import app.storage.sql.SelectParameter
import app.storage.sql.SqlValue
import app.storage.sql.TableStore
import app.storage.sql.TextColumnType
import com.devtodev.analytics.internal.backend.Backend
import com.devtodev.analytics.internal.logger.Logger
import com.devtodev.analytics.internal.queue.QueueManager
import org.json.JSONArray
import org.json.JSONObject
import kotlin.concurrent.thread

/**
 * Sends the stored events to the backend as reports, one send at a time.
 *
 * Created in DTDAnalytics.initialize as `ReportService(databaseHelper, applicationKey)`; there is
 * no start call: `sendReport()`, run on the incoming queue, sends what is stored.
 */
internal class ReportService(helper: SQLiteOpenHelper, private val applicationKey: String) {
    /** The events table. */
    val eventsTable = TableStore(helper, "events")

    /** A send is running. */
    @Volatile
    var isSending = false

    /** Another send was asked for while one was running; ReportFlushAction runs it. */
    @Volatile
    var isSendPending = false

    private val identifiers = TableStore(helper, "deviceIdentifiers")

    /**
     * Sends every stored event as one report. After a successful send each sent event is deleted
     * and ReportFlushAction runs; after a failed one ReportResetAction runs and the events stay.
     */
    fun sendReport() {
        // One send at a time. A request during a send is remembered, not dropped.
        if (isSending) {
            isSendPending = true
            return
        }
        // Reads every stored event, with no limit on the count.
        val events = eventsTable.select(
            listOf(
                SelectParameter("_id", IntegerColumnType),
                SelectParameter("code", TextColumnType),
                SelectParameter("eventJson", TextColumnType)
            )
        ).map {
            // A missing code gives an empty string and missing JSON gives '{}'.
            StoredEvent(
                (it.findValueByName("_id") as SqlValue.IdValue).value,
                (it.findValueByName("code") as? SqlValue.TextValue)?.value ?: "",
                (it.findValueByName("eventJson") as? SqlValue.TextValue)?.value ?: "{}"
            )
        }
        // Nothing stored means no send starts and isSending stays false.
        if (events.isEmpty()) return
        // Set before the thread starts, so a sendReport queued meanwhile only marks a pending
        // send.
        isSending = true
        val report = JSONObject()
            .put("applicationKey", applicationKey)
            .put("events", JSONArray(events.map { JSONObject(it.eventJson) }))
        // With several device rows the last one returned gives devtodevId. With no row, the key is
        // left out.
        identifiers.select(listOf(SelectParameter("devtodevId", IntegerColumnType))).lastOrNull()
            ?.findValueByName("devtodevId")?.let { report.put("devtodevId", (it as SqlValue.IntegerValue).value) }
        // The post runs on its own thread, so the incoming queue is not held through the timeouts.
        thread(name = "devtodev-report", isDaemon = true) {
            if (Backend.post("/report", mapOf("key" to applicationKey), report.toString()) != null) {
                Logger.debug("[Report] Sent ${events.size} events", null)
                // Deletes are queued before the flush, so on the single queue they run first.
                events.forEach { QueueManager.runIncoming(DeleteEventAction(this, it)) }
                QueueManager.runIncoming(ReportFlushAction(this))
            } else {
                Logger.debug("[Report] Sending failed, the events stay stored", null)
                QueueManager.runIncoming(ReportResetAction(this))
            }
        }
    }
}
