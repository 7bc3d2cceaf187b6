/*
 * Checks several things about initialize and the activity lifecycle. Calling initialize twice must
 * store the device and launch events once. A started activity stores a session start, and stopping
 * it records the background time. Starting it again within the session timeout must not begin a
 * second session.
 */
package com.devtodev.analytics.external.analytics

import android.app.Activity
import com.devtodev.analytics.external.analytics.DTDAnalyticsTest.Companion.drain
import com.devtodev.analytics.external.analytics.DTDAnalyticsTest.Companion.query
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class InitializeTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun initializeStoresTheLaunchAndDeviceOnceAndFollowsTheActivity() {
        DTDAnalytics.initialize("app-key", app)
        // The second call must add nothing, or di and al would appear twice.
        DTDAnalytics.initialize("app-key", app)
        drain()
        assertEquals(listOf("di", "al"), query(app, "SELECT code FROM events"))
        // The project row exists with isReferralSent still null, as no referrer was received.
        assertEquals(listOf(null), query(app, "SELECT isReferralSent FROM projects"))

        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        drain()
        // The activity reaching the foreground adds ss after di and al.
        assertEquals(listOf("di", "al", "ss"), query(app, "SELECT code FROM events"))
        activity.stop()
        drain()
        assertNotNull(query(app, "SELECT lastBackgroundTime FROM users").single())
        // Back within the session timeout: the session goes on.
        activity.start()
        drain()
        // Still one ss row after the restart.
        assertEquals(1, query(app, "SELECT code FROM events WHERE code = 'ss'").size)
    }
}
