/*
 * Exercises the install referrer flow against a simulated Play Store package, whose referrer
 * service is bound through Robolectric's shadow package manager and application. One test runs the
 * full initialize path and checks that the parsed referrer is stored as an rf event and the
 * project row is marked sent. The other tests call the repository's connect directly with a
 * ReferrerStateReporter. They check the sequence of ReferrerEvent values for a missing store, an
 * unbindable service, a service that throws and a client whose connection has ended. In those
 * tests each reported outcome is expected to bring one disconnect, counted by a delegating
 * repository.
 */
package app.referrer

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Bundle
import android.os.Looper
import android.os.RemoteException
import app.di.PlayServiceRepository
import app.di.ServiceLocator
import com.devtodev.analytics.external.analytics.DTDAnalytics
import com.devtodev.analytics.external.analytics.DTDAnalyticsTest.Companion.drain
import com.devtodev.analytics.external.analytics.DTDAnalyticsTest.Companion.events
import com.devtodev.analytics.external.analytics.DTDAnalyticsTest.Companion.query
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ReferrerTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * The store package and the referrer service component that a bind intent with the BIND action
     * must resolve to.
     */
    private val store = ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService")

    /**
     * Installs the store package, registers its service and adds an intent filter for BIND, so a
     * bind intent with that action resolves to the service.
     */
    private fun installPlayStore() {
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = store.packageName
            versionCode = 80837300
            applicationInfo = ApplicationInfo().apply { packageName = store.packageName }
        })
        shadowOf(app.packageManager).addServiceIfNotPresent(store)
        shadowOf(app.packageManager).addIntentFilterForService(store, IntentFilter(BIND))
    }

    /**
     * Collects what the reporter emits, in order, for the direct-connect tests.
     */
    private val events = mutableListOf<ReferrerEvent>()
    /**
     * Counts disconnect calls before they are passed on to the real repository.
     */
    private var disconnects = 0
    private val repository = ServiceLocator(app).playServiceRepository

    /** Reports to a sink that records the events, on the repository with its disconnects counted. */
    private val reporter = ReferrerStateReporter(object : ReferrerEventSink {
        // accept forwards to emit, so both entry points end in the same list.
        override fun accept(event: ReferrerEvent) = emit(event)
        override fun emit(event: ReferrerEvent) {
            events.add(event)
        }
    }, ReferrerRepositoryHolder(object : PlayServiceRepository by repository {
        override fun disconnect(connectionHandle: ConnectionHandle) {
            disconnects++
            repository.disconnect(connectionHandle)
        }
    }))

    @Test
    fun aPlayStoreReferrerIsStoredAsReferralProperties() {
        installPlayStore()
        val service = object : IGetInstallReferrerService.Stub() {
            override fun c(request: Bundle) = Bundle().apply {
                // The %20 is expected back as a space in campaign, and with no utm_term given the
                // term key must be absent.
                putString("install_referrer", "utm_source=news&utm_medium=mail&utm_campaign=spring%20sale&gclid=x")
            }
        }
        val intent = Intent(BIND).setComponent(store)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, store, service)

        DTDAnalytics.initialize("app-key", app)
        // Alternates queue draining with main-looper idling three times, since the work passes
        // between the background queue and the main thread, where service connections are
        // delivered.
        repeat(3) {
            drain()
            shadowOf(Looper.getMainLooper()).idle()
        }

        val rf = events(app).getValue("rf")
        assertEquals("news", rf.getString("source"))
        assertEquals("mail", rf.getString("medium"))
        assertEquals("spring sale", rf.getString("campaign"))
        assertEquals(false, rf.has("term"))
        assertEquals(listOf("true"), query(app, "SELECT isReferralSent FROM projects"))
        // One unbound connection shows the client let go of the service after reading.
        assertEquals(1, shadowOf(app).unboundServiceConnections.size)
    }

    @Test
    fun noPlayStoreOrNoBindingIsReportedAndDisconnected() {
        // Without a Play Store the library answers FEATURE_NOT_SUPPORTED.
        repository.connect(reporter)
        // A Play Store whose service cannot be bound answers SERVICE_UNAVAILABLE.
        installPlayStore()
        // Makes bindService fail for the store component.
        shadowOf(app).declareComponentUnbindable(store)
        repository.connect(reporter)
        shadowOf(Looper.getMainLooper()).idle()

        // Both connects report in order, and each report is followed by one disconnect, giving
        // two.
        assertEquals(listOf(ReferrerEvent.FeatureNotSupported, ReferrerEvent.ConnectionFailed), events)
        assertEquals(2, disconnects)
    }

    @Test
    fun aDeadServiceAndAnEndedClientAreReportedAndDisconnected() {
        installPlayStore()
        var dead = true
        val service = object : IGetInstallReferrerService.Stub() {
            // Throws while dead is true, so the first connect fails on the read and the second
            // gets the referrer.
            override fun c(request: Bundle): Bundle =
                if (dead) throw RemoteException("service died") else Bundle().apply { putString("install_referrer", "utm_source=news") }
        }
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent(BIND).setComponent(store), store, service)
        // The bound service throws when the referrer is read.
        repository.connect(reporter)
        // Runs the bind and the failing read of the first connect.
        shadowOf(Looper.getMainLooper()).idle()
        dead = false
        repository.connect(reporter)
        // Only the bind runs: on a device an unbind brings no onServiceDisconnected.
        shadowOf(Looper.getMainLooper()).runOneTask()
        // That connection has ended, and an ended client answers DEVELOPER_ERROR.
        repository.connect(reporter)

        // The stub bundle sets only install_referrer, so the other fields hold the Bundle defaults
        // false and 0.
        val received = ReferrerEvent.ReferrerReceived("utm_source=news", false, 0, 0)
        assertEquals(listOf(ReferrerEvent.ConnectionFailed, received, ReferrerEvent.DeveloperError), events)
        // Three outcomes, three disconnects.
        assertEquals(3, disconnects)
    }

    companion object {
        /**
         * The intent action that installPlayStore's filter and the bind intents use.
         */
        const val BIND = "com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"
    }
}
