/*
 * Tests ReportService on its own against a local AnalyticsBackend, inserting event rows directly
 * and sending through the incoming queue. A successful report carries the rows' codes in insert
 * order along with the application key, and it empties the table. A failed send, or one with no
 * server address, keeps the rows and leaves no send pending. A second sendReport made while a send
 * runs is kept and run once more afterwards, giving two reports.
 */
package com.devtodev.analytics.internal.services

import analytics.backend.AnalyticsBackend
import app.storage.sql.DatabaseHelper
import app.storage.sql.SqlContract
import app.storage.sql.SqlValue
import com.devtodev.analytics.internal.backend.BackendSettings
import com.devtodev.analytics.internal.queue.QueueManager
import com.devtodev.analytics.internal.storage.EventParam
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ReportServiceTest {
    private val backend = AnalyticsBackend()
    private val helper = DatabaseHelper(RuntimeEnvironment.getApplication(), SqlContract)
    private lateinit var service: ReportService

    @Before
    fun setUp() {
        backend.start()
        BackendSettings.serverUrl = backend.url
        service = ReportService(helper, "app-key")
    }

    @After
    fun tearDown() {
        backend.stop()
        BackendSettings.serverUrl = null
        helper.close()
    }

    private fun store(code: String) {
        // Stores a row with the code column and a minimal eventJson whose code matches it.
        service.eventsTable.insert(listOf(EventParam("code", SqlValue.TextValue(code)), EventParam("eventJson", SqlValue.TextValue("{\"code\":\"$code\"}"))))
    }

    /** Runs the block on the queue and waits until the given number of reports arrived and no send runs. */
    private fun sendAndWait(reports: Int = 0, block: () -> Unit) {
        // The block runs on the queue thread, like the service's own callers.
        QueueManager.runIncoming(block)
        val end = System.currentTimeMillis() + 10000
        // Waits for the expected report count, which a count of zero skips, then drains and waits
        // for isSending to clear.
        while (backend.reports().size < reports && System.currentTimeMillis() < end) Thread.sleep(10)
        drain()
        while (service.isSending && System.currentTimeMillis() < end) Thread.sleep(10)
        drain()
    }

    private fun codes(report: String) = JSONObject(report).getJSONArray("events").let { events ->
        (0 until events.length()).map { events.getJSONObject(it).getString("code") }
    }

    @Test
    fun reportReachesBackendAndItsEventsLeaveTheTable() {
        store("al")
        store("ce")
        sendAndWait { service.sendReport() }
        assertEquals(1, backend.reports().size)
        assertEquals(listOf("al", "ce"), codes(backend.reports()[0]))
        assertEquals("app-key", JSONObject(backend.reports()[0]).getString("applicationKey"))
        assertEquals(0, service.eventsTable.count())
    }

    @Test
    fun failedSendKeepsTheEvents() {
        store("al")
        // With the backend stopped the request fails and the row stays.
        backend.stop()
        sendAndWait { service.sendReport() }
        assertEquals(1, service.eventsTable.count())
        // The failure clears the pending flag, so no retry is queued.
        assertFalse(service.isSendPending)
        // With no server address, sendReport must also keep the row.
        BackendSettings.serverUrl = null
        sendAndWait { service.sendReport() }
        assertEquals(1, service.eventsTable.count())
    }

    @Test
    fun secondRequestWhileSendingRunsOnceMoreAfter() {
        store("al")
        // The first send takes only al, so ce, stored while it runs, goes out in the follow-up
        // report.
        sendAndWait(reports = 2) {
            service.sendReport()
            store("ce")
            service.sendReport()
        }
        assertEquals(listOf(listOf("al"), listOf("ce")), backend.reports().map { codes(it) })
        assertEquals(0, service.eventsTable.count())
    }

    private fun drain() {
        val latch = CountDownLatch(1)
        QueueManager.runIncoming { latch.countDown() }
        latch.await(10, TimeUnit.SECONDS)
    }
}
