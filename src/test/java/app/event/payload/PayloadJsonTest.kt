/*
 * Builds event payload objects directly and parses their getJson output to check which keys
 * appear. Null or empty optional arguments are expected to drop their keys rather than write
 * nulls. The in-progress push list is split into one element per character. The token event
 * reports pt as its code although it is built with tk. The device info leaves out an advertising
 * id the payload rejects.
 */
package app.event.payload

import app.progression.ProgressionEvent
import app.progression.ProgressionParameter
import app.tracking.ButtonPushEvent
import app.tracking.InProgressPushEvent
import app.tracking.TokenEvent
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PayloadJsonTest {

    @Test
    fun absentValuesLeaveTheirKeysOut() {
        val ad = JSONObject(AdRevenueEvent(7, "net", 0.5, null, null, null, emptyList()).getJson())
        // Only the keys with values remain: the three nulls and the empty list add nothing.
        assertEquals(setOf("code", "timestamp", "sessionId", "ad_network", "revenue"), ad.keys().asSequence().toSet())

        val rf = JSONObject(ReferrerEvent(7, "news", null, null, null, null, null).getJson())
        assertEquals(setOf("code", "timestamp", "sessionId", "source"), rf.keys().asSequence().toSet())

        val pe = JSONObject(
            ProgressionEvent(7, 1, "Cave", ProgressionParameter(true, null, null, null), EventCategory(emptyMap()), null).getJson()
        )
        // Only the non-null success flag survives in parameters.
        assertEquals("{\"success\":true}", pe.getJSONObject("parameters").toString())
        // With an empty EventCategory map the payload has no spent key.
        assertFalse(pe.has("spent"))

        val push = JSONObject(ButtonPushEvent("bp", 1, 3, null, "").getJson())
        // The empty last argument is left out like the null one, leaving code, timestamp and
        // pushId.
        assertEquals(setOf("code", "timestamp", "pushId"), push.keys().asSequence().toSet())
    }

    @Test
    fun pushInProgressIsSentOneCharacterAnElement() {
        val json = JSONObject(InProgressPushEvent("ip", 1, 3, "ab").getJson())
        // "ab" becomes the two-element array ["a","b"].
        assertEquals("[\"a\",\"b\"]", json.getJSONArray("inProgress").toString())
    }

    @Test
    fun tokenEventAlwaysCarriesThePtCode() {
        val json = JSONObject(TokenEvent("tk", 1, "token", true).getJson())
        assertEquals("pt", json.getString("code"))
        assertEquals(true, json.getBoolean("isAllowed"))
    }

    @Test
    fun anInvalidAdvertisingIdIsLeftOut() {
        fun device(adId: String?) = JSONObject(
            DeviceInfoEvent("15", "Android", 420, "1080x1920", 5.2, "m", "x", 0, 262, false, "ua", "aid", adId, "u", "i").getJson()
        )
        // The all-zero id and the empty string both produce no key, while the third id is copied
        // as given.
        assertFalse(device("00000000-0000-0000-0000-000000000000").has("advertisingId"))
        assertFalse(device("").has("advertisingId"))
        assertEquals("38400000-8cf0-11bd-b23e-10b96e40000d", device("38400000-8cf0-11bd-b23e-10b96e40000d").getString("advertisingId"))
    }
}
