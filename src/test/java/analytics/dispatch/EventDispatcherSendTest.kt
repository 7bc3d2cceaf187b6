/*
 * Runs the public analytics calls against a local AnalyticsBackend and checks which stored events
 * each report carries. The backend config sets 3 events per report. Initialize is expected to send
 * the device and launch events as the first report. Two custom events then stay in the table, the
 * third triggers a full report, and a buffered flush sends the one leftover event. awaitReports
 * waits on both the backend's report list and the events table, so each check runs only after the
 * sent rows were deleted.
 */
package analytics.dispatch

import analytics.backend.AnalyticsBackend
import com.devtodev.analytics.external.analytics.DTDAnalytics
import com.devtodev.analytics.external.analytics.DTDAnalyticsTest.Companion.drain
import com.devtodev.analytics.external.analytics.DTDAnalyticsTest.Companion.query
import com.devtodev.analytics.external.analytics.DTDCustomEventParameters
import com.devtodev.analytics.internal.backend.BackendSettings
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class EventDispatcherSendTest {
    private val app = RuntimeEnvironment.getApplication()
    private val backend = AnalyticsBackend().apply { start() }

    @After
    fun stop() {
        // BackendSettings is read on the type itself, so the address is cleared before later tests
        // run.
        BackendSettings.serverUrl = null
        backend.stop()
    }

    @Test
    fun launchEnoughEventsAndAFlushAreSent() {
        // The empty map sets no exclusions; 3 is the eventsForReport count.
        backend.setConfig(emptyMap(), 3)
        BackendSettings.serverUrl = backend.url
        DTDAnalytics.initialize("app-key", app)
        awaitReports(1)
        assertEquals(listOf("di", "al"), codes(0))

        DTDAnalytics.customEvent("A", DTDCustomEventParameters())
        DTDAnalytics.customEvent("B", DTDCustomEventParameters())
        drain()
        // Two stored events are below the count of 3, so nothing has been sent yet.
        assertEquals(2, query(app, "SELECT code FROM events").size)
        // The third stored event reaches the config's eventsForReport.
        DTDAnalytics.customEvent("C", DTDCustomEventParameters())
        awaitReports(2)
        assertEquals(listOf("ce", "ce", "ce"), codes(1))

        DTDAnalytics.customEvent("D", DTDCustomEventParameters())
        // Event D alone is below the count, so only this explicit flush sends it.
        DTDAnalytics.sendBufferedEvents()
        awaitReports(3)
        assertEquals(listOf("ce"), codes(2))
    }

    /** Waits until that many reports arrived and the sent events left the table. */
    private fun awaitReports(count: Int) {
        val end = System.currentTimeMillis() + 10000
        // Loops until both conditions hold or ten seconds pass, draining the queue each turn so
        // the work that follows a send can run.
        while (System.currentTimeMillis() < end && (backend.reports().size < count || query(app, "SELECT code FROM events").isNotEmpty())) {
            drain()
            Thread.sleep(20)
        }
        assertEquals(count, backend.reports().size)
    }

    private fun codes(report: Int): List<String> {
        val events = JSONObject(backend.reports()[report]).getJSONArray("events")
        return List(events.length()) { events.getJSONObject(it).getString("code") }
    }
}
