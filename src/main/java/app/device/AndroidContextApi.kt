package app.device

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import java.util.TimeZone
import kotlin.math.sqrt

/**
 * The device values read through the context: system, display, time zone and ids.
 */
class AndroidContextApi(private val context: Context) {

    val osVersion: String get() = Build.VERSION.RELEASE ?: ""

    val manufacturer: String get() = Build.MANUFACTURER ?: ""

    val model: String get() = Build.MODEL ?: ""

    /** Dots per inch of the display. */
    val displayPpi: Int get() = context.resources.displayMetrics.densityDpi

    /** Width x height in pixels, e.g. "1080x1920". */
    val displayResolution: String
        get() = context.resources.displayMetrics.let { "${it.widthPixels}x${it.heightPixels}" }

    /** Diagonal in inches. */
    val displayDiagonal: Double
        get() = context.resources.displayMetrics.let {
            val x = it.widthPixels / it.xdpi.toDouble()
            val y = it.heightPixels / it.ydpi.toDouble()
            sqrt(x * x + y * y)
        }

    /** Logical density as a percentage: 100 for mdpi, 300 for xxhdpi. */
    val screenDensity: Int get() = (context.resources.displayMetrics.density * 100).toInt()

    /** Offset of the device's time zone from UTC now, in seconds. */
    val timeZoneOffset: Int get() = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000

    val userAgent: String get() = System.getProperty("http.agent") ?: ""

    @get:SuppressLint("HardwareIds")
    val androidId: String
        get() = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
}
