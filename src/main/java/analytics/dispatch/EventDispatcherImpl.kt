package analytics.dispatch

import app.event.payload.AdRevenueEvent
import app.event.payload.AnalyticsEvent
import app.event.payload.EventCategory
import app.event.payload.LaunchEvent
import app.event.payload.ReferrerEvent
import app.event.payload.payment.PaymentType
import app.progression.Location
import app.progression.ProgressionEvent
import app.progression.ProgressionParameter
import app.storage.sql.ColumnType
import app.storage.sql.IntegerColumnType
import app.storage.sql.SelectParameter
import app.storage.sql.SqlValue
import app.storage.sql.TableStore
import app.storage.sql.TextColumnType
import com.devtodev.analytics.external.analytics.DTDAccrualType
import com.devtodev.analytics.external.analytics.DTDFinishProgressionEventParameters
import com.devtodev.analytics.external.analytics.DTDReferralProperty
import com.devtodev.analytics.external.analytics.DTDStartProgressionEventParameters
import com.devtodev.analytics.internal.logger.Logger
import com.devtodev.analytics.internal.services.ConfigService
import com.devtodev.analytics.internal.services.ReportService
import com.devtodev.analytics.internal.storage.EventParam
import com.devtodev.analytics.internal.validator.PaymentData
import com.devtodev.analytics.internal.validator.SocialNetworkPostData
import com.devtodev.analytics.internal.validator.ValidateAdImpressionData
import org.json.JSONArray
import org.json.JSONObject
import java.security.MessageDigest

/**
 * Stores every tracked event in the events table (its code and JSON) for the user row, answers
 * the requests from the project, user and device rows, and sends through the report service.
 * Runs on the incoming queue only.
 */
class EventDispatcherImpl internal constructor(
    private val projects: TableStore,
    private val users: TableStore,
    private val deviceIdentifiers: TableStore,
    private val projectId: Long,
    private val userRowId: Long,
    private val activityService: ActivityService,
    private val reportService: ReportService,
    private val configService: ConfigService,
) : EventDispatcher {
    /** Set once the pipeline is built; runs EnoughEventsFlushAction when enough are stored. */
    internal var pipeline: EventPipeline? = null

    @Volatile
    private var paused = false

    /** Progressions started and not yet finished, by name. */
    private val started = LinkedHashMap<String, Location>()

    override fun startActivity() {
        if (activityService.startActivity()) store("ss", JSONObject())
    }

    override fun stopActivity() {
        sendBufferedEvents()
    }

    override fun sendBufferedEvents() {
        if (paused) return Logger.debug("Sending is paused", null)
        reportService.sendReport()
    }

    override fun setPaused(paused: Boolean) {
        this.paused = paused
    }

    override fun setSessionLimit(limit: Int) {
        activityService.sessionTimeoutSeconds = limit
    }

    override fun getStoredEventCount(): Int = reportService.eventsTable.count()

    /** Stores the launch event and sends what is stored at once. */
    internal fun sendFlashEvent(event: LaunchEvent) {
        store(event)
        sendBufferedEvents()
    }

    internal fun store(event: AnalyticsEvent) {
        reportService.eventsTable.insert(
            listOf(
                EventParam("userId", SqlValue.IntegerValue(userRowId)),
                EventParam("code", SqlValue.TextValue(event.code)),
                EventParam("eventJson", SqlValue.TextValue(event.getJson()))
            )
        )
        Logger.debug("Event stored: ${event.code}", null)
        if (getStoredEventCount() >= configService.config.eventsForReport) pipeline?.let { EnoughEventsFlushAction(it)() }
    }

    /** An event without a payload class: the fields with its code, timestamp and session. */
    private fun store(eventCode: String, fields: JSONObject) {
        fields.put("code", eventCode).put("timestamp", System.currentTimeMillis()).put("sessionId", activityService.sessionId)
        store(object : AnalyticsEvent {
            override val code = eventCode
            override fun getJson() = fields.toString()
        })
    }

    override fun trackAdImpression(data: ValidateAdImpressionData) {
        store(AdRevenueEvent(activityService.sessionId, data.network, data.revenue, null, data.placement, data.unit, started.keys.toList()))
    }

    override fun trackSocialPost(data: SocialNetworkPostData) {
        store("sp", JSONObject().put("socialNetwork", data.network).put("reason", data.reason))
    }

    override fun trackPayment(data: PaymentData, type: PaymentType) {
        store(
            type.code, JSONObject().put("orderId", data.transactionId).put("price", data.price)
                .put("productId", data.productId).put("currencyCode", data.currency).put("level", level())
        )
    }

    override fun trackCategoryEvent(eventId: Int, category: EventCategory) {
        store("rs", JSONObject().put("eventId", eventId).put("resources", JSONObject(category.resources)))
    }

    override fun trackTutorial(stepId: Int) {
        store("tr", JSONObject().put("step", stepId))
    }

    override fun trackSocialConnect(networkCode: String) {
        store("sc", JSONObject().put("socialNetwork", networkCode))
    }

    override fun trackCurrencyAccrual(currencyName: String, amount: Long, source: String, accrualType: DTDAccrualType) {
        store(
            "ca", JSONObject().put("currency", currencyName).put("amount", amount).put("source", source)
                .put("accrualType", accrualType.name)
        )
    }

    /**
     * Ends the progression started under the name: source and difficulty come from its start, the
     * duration, when not given, is the seconds since the start. One never started is dropped.
     */
    override fun trackFinishProgression(eventName: String, parameters: DTDFinishProgressionEventParameters) {
        val location = started.remove(eventName)
            ?: return Logger.debug("Progression $eventName was not started, its finish is dropped", null)
        val duration = parameters.duration ?: ((System.currentTimeMillis() - location.timestamp) / 1000).toInt()
        store(
            ProgressionEvent(
                activityService.sessionId, level(), eventName,
                ProgressionParameter(parameters.successfulCompletion, duration, location.difficulty, location.source),
                parameters.spent?.let { spent -> EventCategory(spent.mapValues { it.value.toDouble() }) },
                parameters.earned?.let { earned -> EventCategory(earned.mapValues { it.value.toDouble() }) }
            )
        )
    }

    /** A progression started again under the same name starts over. */
    override fun trackStartProgression(eventName: String, parameters: DTDStartProgressionEventParameters) {
        started[eventName] = Location(eventName, parameters.source, parameters.difficulty)
    }

    override fun trackCustomEvent(eventName: String, jsonParams: String) {
        store("ce", JSONObject().put("name", eventName).put("parameters", JSONObject(jsonParams)))
    }

    override fun trackSubscriptionHistory(receipts: List<JSONObject>) {
        store("sh", JSONObject().put("receipts", JSONArray(receipts)))
    }

    override fun trackTimedEvent(eventName: String, jsonParams: String, value: Long, category: EventCategory) {
        store(
            "ce", JSONObject().put("name", eventName).put("parameters", JSONObject(jsonParams)).put("value", value)
                .put("resources", JSONObject(category.resources))
        )
    }

    override fun trackMapEvent(eventName: String, params: Map<String, Any>) {
        store("ce", JSONObject().put("name", eventName).put("parameters", JSONObject(params)))
    }

    override fun logEvent(eventName: String) {
        store("ce", JSONObject().put("name", eventName))
    }

    override fun setReferralProperties(properties: MutableMap<DTDReferralProperty, String>) {
        store(
            ReferrerEvent(
                activityService.sessionId, properties[DTDReferralProperty.Source], properties[DTDReferralProperty.Campaign],
                properties[DTDReferralProperty.Content], properties[DTDReferralProperty.Medium],
                properties[DTDReferralProperty.Term], null
            )
        )
    }

    override fun requestDeviceId(callback: (String) -> Unit) {
        callback(text(deviceIdentifiers, "deviceIdentifier", "projectId", SqlValue.IntegerValue(projectId)) ?: "")
    }

    override fun requestOptOutStatus(callback: (Boolean) -> Unit) {
        requestTrackingAvailability { callback(!it) }
    }

    /** Tracking is available unless the project row says otherwise. */
    override fun requestTrackingAvailability(callback: (Boolean) -> Unit) {
        val available = value(projects, "trackingAvailable", IntegerColumnType, "_id", SqlValue.IdValue(projectId))
        callback((available as? SqlValue.IntegerValue)?.value != 0L)
    }

    override fun requestCurrentLevel(callback: (Int) -> Unit) {
        callback(level())
    }

    override fun requestUserId(callback: (String) -> Unit) {
        callback(userId())
    }

    /** The SHA-256 of the user id, in hex: the same user always gives the same id. */
    override fun requestObfuscatedAccountId(callback: (String) -> Unit) {
        val digest = MessageDigest.getInstance("SHA-256").digest(userId().toByteArray(Charsets.UTF_8))
        callback(digest.joinToString("") { "%02x".format(it) })
    }

    override fun requestSdkVersion(callback: (String) -> Unit) {
        callback(SDK_VERSION)
    }

    private fun level(): Int =
        (value(users, "level", IntegerColumnType, "_id", SqlValue.IdValue(userRowId)) as? SqlValue.IntegerValue)?.value?.toInt() ?: 1

    private fun userId(): String = text(users, "userId", "_id", SqlValue.IdValue(userRowId)) ?: ""

    private fun text(store: TableStore, column: String, whereColumn: String, whereValue: SqlValue): String? =
        (value(store, column, TextColumnType, whereColumn, whereValue) as? SqlValue.TextValue)?.value

    private fun value(store: TableStore, column: String, type: ColumnType, whereColumn: String, whereValue: SqlValue): SqlValue? =
        store.value(SelectParameter(column, type), listOf(EventParam(whereColumn, whereValue)))

    companion object {
        const val SDK_VERSION = "2.0.0"
    }
}
