package app.referrer

import analytics.dispatch.EventDispatcher
import app.storage.sql.SqlValue
import app.storage.sql.TableStore
import com.devtodev.analytics.external.analytics.DTDReferralProperty
import com.devtodev.analytics.internal.logger.Logger
import com.devtodev.analytics.internal.queue.QueueManager
import com.devtodev.analytics.internal.storage.EventParam
import java.net.URLDecoder

/**
 * Turns a received install referrer's utm fields into referral properties (the rf event) and
 * marks the project's referral as sent; every other outcome is only logged.
 */
internal class ReferralPropertiesSink(
    private val dispatcher: EventDispatcher,
    private val projects: TableStore,
    private val projectId: Long,
) : ReferrerEventSink {

    override fun accept(event: ReferrerEvent) = emit(event)

    override fun emit(event: ReferrerEvent) {
        if (event !is ReferrerEvent.ReferrerReceived) {
            return Logger.debug("[Referrer] $event", null)
        }
        val properties = referralProperties(event.installReferrer)
        QueueManager.runIncoming {
            dispatcher.setReferralProperties(properties)
            projects.update(
                listOf(EventParam("isReferralSent", SqlValue.TextValue("true"))),
                listOf(EventParam("_id", SqlValue.IdValue(projectId)))
            )
        }
    }

    companion object {
        private val utmFields = mapOf(
            "utm_source" to DTDReferralProperty.Source,
            "utm_medium" to DTDReferralProperty.Medium,
            "utm_campaign" to DTDReferralProperty.Campaign,
            "utm_content" to DTDReferralProperty.Content,
            "utm_term" to DTDReferralProperty.Term,
        )

        /** The utm fields of a referrer query string such as "utm_source=a&utm_medium=b". */
        fun referralProperties(installReferrer: String): MutableMap<DTDReferralProperty, String> {
            val properties = mutableMapOf<DTDReferralProperty, String>()
            installReferrer.split('&').forEach { pair ->
                val key = URLDecoder.decode(pair.substringBefore('='), "UTF-8")
                val value = URLDecoder.decode(pair.substringAfter('=', ""), "UTF-8")
                val property = utmFields[key]
                if (property != null && value.isNotEmpty()) properties[property] = value
            }
            return properties
        }
    }
}
