/*
 * Snapshot of device, display, time zone offset and identifier data, sent under the code "di" and
 * stamped with the creation time. getJson and toString write the same fields in the same order.
 * Each writes advertisingId only when it is non-null and isInvalidAdvertisingId returns false.
 * screenDensity takes part in equals and hashCode but is written by neither output. equals and
 * hashCode ignore the timestamp and compare advertisingId as given, so two events that differ only
 * in an id neither output shows are still unequal.
 */
package app.event.payload

import com.devtodev.analytics.internal.utils.isInvalidAdvertisingId
import org.json.JSONObject

/**
 * Contains information about the device.
 */
internal class DeviceInfoEvent(
        val osVersion: String, val os: String, val displayPpi: Int, val displayResolution: String,
        val displayDiagonal: Double, val manufacturer: String, val model: String, val timeZoneOffset: Int,
        val screenDensity: Int, val isLimitAdTrackingEnabled: Boolean, val userAgent: String, val androidId: String, val advertisingId: String?,
        val uuid: String, val instanceId: String
) : AnalyticsEvent {
    /**
     * Fixed type tag, written first in both outputs.
     */
    override val code = "di"
    /**
     * Milliseconds since the epoch, fixed at construction and left out of equality.
     */
    private val timestamp = System.currentTimeMillis()

    override fun toString(): String {
        return StringBuffer().also {
            it.append("\n\t code: $code\n")
            it.append("\t timestamp: $timestamp\n")
            it.append("\t osVersion: $osVersion\n")
            it.append("\t os: $os\n")
            it.append("\t displayPpi: $displayPpi\n")
            it.append("\t displayResolution: $displayResolution\n")
            it.append("\t displayDiagonal: $displayDiagonal\n")
            it.append("\t manufacturer: $manufacturer\n")
            it.append("\t model: $model\n")
            it.append("\t timeZoneOffset: $timeZoneOffset\n")
            it.append("\t isLimitAdTrackingEnabled: $isLimitAdTrackingEnabled\n")
            it.append("\t userAgent: $userAgent\n")
            it.append("\t androidId: $androidId\n")
            // Same condition as in getJson, so the log text and the payload agree on whether the
            // id appears.
            if (advertisingId != null && !advertisingId.isInvalidAdvertisingId()) {
                it.append("\t advertisingId: $advertisingId\n")
            }
            it.append("\t uuid: $uuid\n")
            it.append("\t instanceId: $instanceId\n")
        }.toString()
    }

    /**
     * Values go in with accumulate on a fresh object, and each key is used once, so none of them
     * becomes an array.
     */
    override fun getJson(): String = JSONObject().apply {
        accumulate("code", code)
        accumulate("timestamp", timestamp)
        accumulate("osVersion", osVersion)
        accumulate("os", os)
        accumulate("displayPpi", displayPpi)
        accumulate("displayResolution", displayResolution)
        accumulate("displayDiagonal", displayDiagonal)
        accumulate("manufacturer", manufacturer)
        accumulate("model", model)
        accumulate("timeZoneOffset", timeZoneOffset)
        accumulate("isLimitAdTrackingEnabled", isLimitAdTrackingEnabled)
        accumulate("userAgent", userAgent)
        accumulate("androidId", androidId)
        if (advertisingId != null && !advertisingId.isInvalidAdvertisingId()) {
            accumulate("advertisingId", advertisingId)
        }
        accumulate("uuid", uuid)
        accumulate("instanceId", instanceId)
    }.toString()

    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other !is DeviceInfoEvent -> false
            osVersion != other.osVersion -> false
            os != other.os -> false
            displayPpi != other.displayPpi -> false
            displayResolution != other.displayResolution -> false
            // Uses Double.equals, so NaN equals NaN and 0.0 differs from -0.0, which is consistent
            // with displayDiagonal.hashCode.
            !displayDiagonal.equals(other.displayDiagonal) -> false
            manufacturer != other.manufacturer -> false
            model != other.model -> false
            timeZoneOffset != other.timeZoneOffset -> false
            screenDensity != other.screenDensity -> false
            isLimitAdTrackingEnabled != other.isLimitAdTrackingEnabled -> false
            userAgent != other.userAgent -> false
            androidId != other.androidId -> false
            // Compares the raw value, so two ids that both fail the validity check still make the
            // events unequal if they differ.
            advertisingId != other.advertisingId -> false
            uuid != other.uuid -> false
            instanceId != other.instanceId -> false
            else -> true
        }
    }

    /**
     * Folds in the same fields as equals, in the same order, with multiplier 31; Int fields are
     * added directly.
     */
    override fun hashCode(): Int {
        var result = osVersion.hashCode()
        result = 31 * result + os.hashCode()
        result = 31 * result + displayPpi
        result = 31 * result + displayResolution.hashCode()
        result = 31 * result + displayDiagonal.hashCode()
        result = 31 * result + manufacturer.hashCode()
        result = 31 * result + model.hashCode()
        result = 31 * result + timeZoneOffset
        result = 31 * result + screenDensity
        // The Boolean maps to 1 or 0, and a null advertisingId adds 0 two lines below.
        result = 31 * result + (if (isLimitAdTrackingEnabled) 1 else 0)
        result = 31 * result + userAgent.hashCode()
        result = 31 * result + androidId.hashCode()
        result = 31 * result + (advertisingId?.hashCode() ?: 0)
        result = 31 * result + uuid.hashCode()
        result = 31 * result + instanceId.hashCode()
        return result
    }
}
