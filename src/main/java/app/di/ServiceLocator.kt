/*
 * Builds the app's providers and the install referrer repository on first use, each from the
 * single context it was given, and keeps them for the locator's lifetime.
 */
package app.di

import android.content.Context
import app.advertising.GoogleAdvertising
import app.device.AndroidApplication
import app.device.AndroidConstants
import app.device.AndroidContextApi
import app.identity.RootCheckerHolder
import app.referrer.ReferrerClientFactory

class ServiceLocator(
    private val context: Context
) {

    /**
     * PUBLICATION lets racing first reads each run the initializer, but every caller gets the
     * first stored instance; the same holds for the providers below.
     */
    val applicationProvider: ApplicationProvider by lazy(LazyThreadSafetyMode.PUBLICATION) {
        ApplicationProvider(
            androidApplication = AndroidApplication(context),
        )
    }

    val deviceInfoProvider: DeviceInfoProvider by lazy(LazyThreadSafetyMode.PUBLICATION) {
        DeviceInfoProvider(
            androidConstants = AndroidConstants(),
            androidContextAPI = AndroidContextApi(context),
            rootCheckerHolder = RootCheckerHolder(),
        )
    }

    val advertisingProvider: AdvertisingProvider by lazy(LazyThreadSafetyMode.PUBLICATION) {
        AdvertisingProvider(googleAdvertising = GoogleAdvertising(context))
    }

    val playServiceRepository: PlayServiceRepository by lazy(LazyThreadSafetyMode.PUBLICATION) {
        PlayServiceRepositoryImpl(clientProvider = ReferrerClientFactory(context))
    }

}
