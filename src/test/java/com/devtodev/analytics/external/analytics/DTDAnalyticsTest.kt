/*
 * Tests the public DTDAnalytics calls end to end by reading the rows they leave in the devtodev.db
 * events table. Each test starts with initialize and a drain, which is why the device info and
 * launch events, di and al, appear in each expected set. The companion's events, query and drain
 * helpers are shared with other test classes. Calls go onto QueueManager's incoming queue, drain
 * waits for that queue, and only then are rows read through a separate read-only connection.
 * Validator.exclusions is global and is reset after each test.
 */
package com.devtodev.analytics.external.analytics

import analytics.dispatch.AnalyticsFacade
import analytics.dispatch.CustomEventAction
import analytics.dispatch.GetCurrentLevelAction
import analytics.dispatch.GetDeviceIdAction
import analytics.dispatch.GetObfuscatedAccountIdAction
import analytics.dispatch.GetSdkVersionAction
import analytics.dispatch.GetTrackingAvailabilityAction
import android.app.Application
import android.database.sqlite.SQLiteDatabase
import org.robolectric.RuntimeEnvironment
import com.devtodev.analytics.internal.queue.QueueManager
import com.devtodev.analytics.internal.validator.Validator
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.security.MessageDigest
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class DTDAnalyticsTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        // Initialize queues the device and launch events, and the drain stores them before each
        // test body runs.
        DTDAnalytics.initialize("app-key", app)
        drain()
    }

    @After
    fun clearExclusions() {
        // Exclusions live on the Validator object and would otherwise carry into the next test.
        Validator.exclusions = emptyMap()
    }

    @Test
    fun eachCallIsStoredUnderItsCode() {
        DTDAnalytics.customEvent("BuyGame", DTDCustomEventParameters().apply { add("iap_id", "full") })
        DTDAnalytics.tutorial(-1)
        DTDAnalytics.startProgressionEvent("Garden")
        DTDAnalytics.adImpression("net", 0.5, "menu", "banner", "USD")
        DTDAnalytics.finishProgressionEvent("Garden", DTDFinishProgressionEventParameters().apply {
            duration = 13
            successfulCompletion = true
            spent = mapOf("Energy" to 5L)
        })
        DTDAnalytics.realCurrencyPayment("order-1", 4.99, "full", "USD")
        DTDAnalytics.subscriptionPayment("order-2", 1.99, "monthly", "EUR")
        DTDAnalytics.currencyAccrual("Gold", 10, "quest", DTDAccrualType.Earned)
        DTDAnalytics.socialNetworkConnect(DTDSocialNetwork("fb"))
        DTDAnalytics.socialNetworkPost(DTDSocialNetwork("fb"), "level won")
        DTDAnalytics.subscriptionHistory(listOf("{\"orderId\":\"order-0\"}"))
        drain()

        // Drops the two events stored by initialize so only the calls made here are compared.
        val events = events().filterKeys { it !in setOf("al", "di") }
        // Eleven calls give ten codes: the progression start adds no event of its own, only the
        // state that the impression and the finish report.
        assertEquals(setOf("ce", "tr", "adrv", "pe", "rp", "sbs", "ca", "sc", "sp", "sh"), events.keys)
        assertEquals("{\"iap_id\":\"full\"}", events.getValue("ce").getJSONObject("parameters").toString())
        // The negative step is accepted and stored as given.
        assertEquals(-1, events.getValue("tr").getInt("step"))
        // The impression came while the progression was running.
        assertEquals("Garden", events.getValue("adrv").getJSONArray("inProgress").getString(0))
        val pe = events.getValue("pe")
        assertEquals(13, pe.getJSONObject("parameters").getInt("duration"))
        assertTrue(pe.getJSONObject("parameters").getBoolean("success"))
        // spent maps each currency name to its amount; the Long 5 reads back as int 5.
        assertEquals(5, pe.getJSONObject("spent").getInt("Energy"))
        assertEquals("order-1", events.getValue("rp").getString("orderId"))
        assertEquals("EUR", events.getValue("sbs").getString("currencyCode"))
    }

    @Test
    fun refusedInputIsNotStored() {
        // Each input below is expected to be refused: an empty name, a 73-character name, 21
        // parameters, a lower-case currency, a negative price, a zero accrual, a NaN revenue and a
        // history entry that is not JSON.
        val tooMany = DTDCustomEventParameters().apply { repeat(21) { add("k$it", "v") } }
        DTDAnalytics.customEvent("", DTDCustomEventParameters())
        DTDAnalytics.customEvent("x".repeat(73), DTDCustomEventParameters())
        DTDAnalytics.customEvent("Many", tooMany)
        DTDAnalytics.realCurrencyPayment("order-1", 4.99, "full", "usd")
        DTDAnalytics.realCurrencyPayment("order-1", -1.0, "full", "USD")
        DTDAnalytics.currencyAccrual("Gold", 0, "quest", DTDAccrualType.Bought)
        DTDAnalytics.adImpression("net", Double.NaN, "menu", "banner", "USD")
        DTDAnalytics.subscriptionHistory(listOf("not json"))
        // A finish without its start has no location to report.
        DTDAnalytics.finishProgressionEvent("Never", DTDFinishProgressionEventParameters())
        drain()

        // Only initialize's events remain, so every call above was dropped before storage.
        assertEquals(setOf("al", "di"), events().keys)
    }

    @Test
    fun finishWithoutDurationCountsFromTheStartAndLeavesTheCallersObject() {
        val start = DTDStartProgressionEventParameters().apply { source = "map"; difficulty = 2 }
        val finish = DTDFinishProgressionEventParameters()
        // The start parameters are carried into the finish event's parameters.
        DTDAnalytics.startProgressionEvent("Cave", start)
        DTDAnalytics.finishProgressionEvent("Cave", finish)
        drain()

        val parameters = events().getValue("pe").getJSONObject("parameters")
        assertEquals("map", parameters.getString("source"))
        assertEquals(2, parameters.getInt("difficulty"))
        // With no duration set, the elapsed time since the start is used, and here that reads as
        // 0.
        assertEquals(0, parameters.getInt("duration"))
        // The caller's finish object is not filled in with the computed duration.
        assertEquals(null, finish.duration)
    }

    @Test
    fun exclusionsDropAKindOrOneValue() {
        // An empty set excludes the whole rp kind, while a non-empty set excludes only the named
        // values: the custom event Hidden and the post to tw.
        Validator.exclusions = mapOf("ce" to setOf("Hidden"), "rp" to emptySet(), "sp" to setOf("tw"))
        DTDAnalytics.customEvent("Hidden", DTDCustomEventParameters())
        DTDAnalytics.customEvent("Shown", DTDCustomEventParameters())
        DTDAnalytics.realCurrencyPayment("order-1", 4.99, "full", "USD")
        DTDAnalytics.socialNetworkPost(DTDSocialNetwork("tw"), "won")
        DTDAnalytics.socialNetworkPost(DTDSocialNetwork("fb"), "won")
        drain()

        val events = events()
        assertEquals(setOf("al", "di", "ce", "sp"), events.keys)
        assertEquals("Shown", events.getValue("ce").getString("name"))
        assertEquals("fb", events.getValue("sp").getString("socialNetwork"))
    }

    @Test
    fun requestsAnswerFromTheStoredRows() {
        val answers = mutableMapOf<String, Any>()
        // Each getter answers through its callback from the queue, so answers fills in only after
        // drain.
        DTDAnalytics.getDeviceId { answers["device"] = it }
        DTDAnalytics.getSDKVersion { answers["version"] = it }
        DTDAnalytics.getTrackingAvailability { answers["tracking"] = it }
        DTDAnalytics.getObfuscatedAccountId { answers["account"] = it }
        DTDAnalytics.getCurrentLevel { answers["level"] = it }
        drain()

        val device = answers["device"] as String
        assertTrue(device.isNotEmpty())
        assertEquals(device, query("SELECT userId FROM users").single())
        // Lower-case hex of SHA-256 over the device id's UTF-8 bytes, two digits per byte.
        val sha = MessageDigest.getInstance("SHA-256").digest(device.toByteArray()).joinToString("") { "%02x".format(it) }
        assertEquals(sha, answers["account"])
        // The SDK version is fixed at 2.0.0 and the level starts at 1.
        assertEquals(mapOf("device" to device, "version" to "2.0.0", "tracking" to true, "account" to sha, "level" to 1), answers)
    }

    @Test
    fun requestsAnswerDefaultsAndCallsAreDroppedWhenNotReady() {
        // The actions are invoked directly on a new AnalyticsFacade, not through DTDAnalytics.
        val facade = AnalyticsFacade()
        val answers = mutableListOf<Any>()
        GetDeviceIdAction(facade) { answers.add(it) }()
        GetSdkVersionAction(facade) { answers.add(it) }()
        GetTrackingAvailabilityAction(facade) { answers.add(it) }()
        GetObfuscatedAccountIdAction(facade) { answers.add(it) }()
        GetCurrentLevelAction(facade) { answers.add(it) }()
        CustomEventAction(facade, "Early", DTDCustomEventParameters())()

        // Defaults: empty strings for the id, version and account, true for tracking and 0 for the
        // level.
        assertEquals(listOf("", "", true, "", 0), answers)
        // The custom event sent to the facade was dropped, not stored for later.
        assertEquals(setOf("al", "di"), events().keys)
    }

    private fun events() = events(app)

    private fun query(sql: String) = query(app, sql)

    companion object {
        /** The stored events by code (the last of each). */
        fun events(app: Application): Map<String, JSONObject> =
            query(app, "SELECT eventJson FROM events").map { JSONObject(it!!) }.associateBy { it.getString("code") }

        /** The first column of each row, as text. */
        fun query(app: Application, sql: String): List<String?> {
            // Opened read-only on each call and closed once the cursor is read, apart from the
            // SDK's own connection.
            val db = SQLiteDatabase.openDatabase(app.getDatabasePath("devtodev.db").path, null, SQLiteDatabase.OPEN_READONLY)
            // List(c.count) calls moveToNext once per element, reading column 0 of each row in
            // turn.
            return db.rawQuery(sql, null).use { c -> List(c.count) { c.moveToNext(); c.getString(0) } }.also { db.close() }
        }

        /** Waits until the incoming queue has run what was queued, and what that queued in turn. */
        fun drain() = repeat(3) {
            // Three rounds, because a task run from the queue may itself queue more; each round
            // queues a task that counts the latch down.
            val latch = CountDownLatch(1)
            QueueManager.runIncoming { latch.countDown() }
            // The await result is not checked, so a round that times out just moves on.
            latch.await(10, TimeUnit.SECONDS)
        }
    }
}
