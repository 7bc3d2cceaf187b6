/*
 * Runs ConfigService against a local AnalyticsBackend, with a projects row inserted first, and
 * checks how the fetched config reaches the rest of the library. A fetched config marks the
 * service ready, is passed to onSdkConfigUpdate and sets Validator's exclusions. When the backend
 * is down, a later start still applies the stored config but is not ready. The devtodev ids from
 * the backend are stored one row per device identifier.
 */
package com.devtodev.analytics.internal.services

import analytics.backend.AnalyticsBackend
import app.storage.sql.DatabaseHelper
import app.storage.sql.IntegerColumnType
import app.storage.sql.SelectParameter
import app.storage.sql.SqlContract
import app.storage.sql.SqlValue
import app.storage.sql.TableStore
import app.storage.sql.TextColumnType
import com.devtodev.analytics.internal.backend.BackendConfig
import com.devtodev.analytics.internal.backend.BackendSettings
import com.devtodev.analytics.internal.backend.Identifiers
import com.devtodev.analytics.internal.queue.QueueManager
import com.devtodev.analytics.internal.storage.EventParam
import com.devtodev.analytics.internal.validator.Validator
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ConfigServiceTest {
    private val backend = AnalyticsBackend()
    private val helper = DatabaseHelper(RuntimeEnvironment.getApplication(), SqlContract)
    private val projects = TableStore(helper, "projects")
    private var projectId = 0L

    @Before
    fun setUp() {
        backend.start()
        BackendSettings.serverUrl = backend.url
        // insert returns the new row id, which start passes to the service.
        projectId = projects.insert(listOf(EventParam("applicationKey", SqlValue.TextValue("app-key"))))
    }

    @After
    fun tearDown() {
        backend.stop()
        BackendSettings.serverUrl = null
        Validator.exclusions = emptyMap()
        helper.close()
    }

    /**
     * Drains twice so that work queued by the first drained task also runs before the checks.
     */
    private fun start(deviceId: String, service: ConfigService = ConfigService(helper)): ConfigService {
        service.start(projectId, "app-key", Identifiers(deviceId))
        drain()
        drain()
        return service
    }

    @Test
    fun exclusionFromBackendConfigReachesValidator() {
        // An empty set excludes al entirely, and quest excludes only custom events with that
        // value; 5 is the eventsForReport count.
        backend.setConfig(mapOf("al" to emptySet(), "ce" to setOf("quest")), 5)
        var told: BackendConfig? = null
        val service = ConfigService(helper)
        service.onSdkConfigUpdate = { told = it }
        start("device-1", service)
        assertTrue(service.isConfigReady)
        assertEquals(5, told?.eventsForReport)
        assertTrue(Validator.isExcluded("al", null))
        assertTrue(Validator.isExcluded("ce", "quest"))
        assertFalse(Validator.isExcluded("ce", "shop"))
    }

    @Test
    fun storedConfigAppliesWhenBackendIsUnreachable() {
        backend.setConfig(mapOf("al" to emptySet()), 5)
        start("device-1")
        // Cleared so the next check can pass only if the second start reapplies the stored config.
        Validator.exclusions = emptyMap()
        backend.stop()
        val service = start("device-1")
        // Not ready, since no fresh config arrived.
        assertFalse(service.isConfigReady)
        assertTrue(Validator.isExcluded("al", null))
    }

    @Test
    fun identifiersFromBackendAreStoredOncePerDevice() {
        start("device-1")
        start("device-2")
        // device-1 again must reuse its row rather than add one.
        start("device-1")
        val rows = TableStore(helper, "deviceIdentifiers").select(
            listOf(SelectParameter("deviceIdentifier", TextColumnType), SelectParameter("devtodevId", IntegerColumnType))
        ).map { (it.findValueByName("deviceIdentifier") as SqlValue.TextValue).value to (it.findValueByName("devtodevId") as SqlValue.IntegerValue).value }
        // The ids 1 and 2 follow the order in which the devices first started, and the repeated
        // device-1 adds no third row.
        assertEquals(listOf("device-1" to 1L, "device-2" to 2L), rows)
    }

    private fun drain() {
        val latch = CountDownLatch(1)
        QueueManager.runIncoming { latch.countDown() }
        latch.await(10, TimeUnit.SECONDS)
    }
}
