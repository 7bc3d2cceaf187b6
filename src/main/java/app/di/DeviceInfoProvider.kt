/*
 * Groups the Android constants, context API and root-checker holder in private fields, and
 * declares no methods.
 */
package app.di

import app.device.AndroidConstants
import app.device.AndroidContextApi
import app.identity.RootCheckerHolder

class DeviceInfoProvider(
    private val androidConstants: AndroidConstants,
    private val androidContextAPI: AndroidContextApi,
    private val rootCheckerHolder: RootCheckerHolder,

    )
