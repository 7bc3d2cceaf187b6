/*
 * Declares the operations that the actions in this package call on facade.dispatcher: lifecycle
 * and sending control, tracking of validated events, and queries. Query methods deliver results
 * through callbacks instead of return values, so an implementation may answer later. When no
 * dispatcher exists, the actions answer those callbacks themselves with fallback values.
 */
package analytics.dispatch

import app.event.payload.EventCategory
import app.event.payload.payment.PaymentType
import com.devtodev.analytics.external.analytics.DTDAccrualType
import com.devtodev.analytics.external.analytics.DTDFinishProgressionEventParameters
import com.devtodev.analytics.external.analytics.DTDReferralProperty
import com.devtodev.analytics.external.analytics.DTDStartProgressionEventParameters
import com.devtodev.analytics.internal.validator.PaymentData
import com.devtodev.analytics.internal.validator.SocialNetworkPostData
import com.devtodev.analytics.internal.validator.ValidateAdImpressionData
import org.json.JSONObject

interface EventDispatcher {
    fun startActivity()
    fun stopActivity()
    fun sendBufferedEvents()
    fun setPaused(paused: Boolean)
    fun setSessionLimit(limit: Int)
    fun getStoredEventCount(): Int

    fun trackAdImpression(data: ValidateAdImpressionData)
    fun trackSocialPost(data: SocialNetworkPostData)
    /**
     * The same PaymentData shape serves both payment kinds, and type tells them apart.
     */
    fun trackPayment(data: PaymentData, type: PaymentType)
    fun trackCategoryEvent(eventId: Int, category: EventCategory)
    fun trackTutorial(stepId: Int)
    fun trackSocialConnect(networkCode: String)
    /**
     * The amount is a Long here, although CurrencyAccrualAction receives an Int and widens it.
     */
    fun trackCurrencyAccrual(currencyName: String, amount: Long, source: String, accrualType: DTDAccrualType)
    fun trackFinishProgression(eventName: String, parameters: DTDFinishProgressionEventParameters)
    fun trackStartProgression(eventName: String, parameters: DTDStartProgressionEventParameters)
    /**
     * Parameters arrive already as a string, taken from the result of custom event validation.
     */
    fun trackCustomEvent(eventName: String, jsonParams: String)
    fun trackSubscriptionHistory(receipts: List<JSONObject>)
    fun trackTimedEvent(eventName: String, jsonParams: String, value: Long, category: EventCategory)
    fun trackMapEvent(eventName: String, params: Map<String, Any>)
    fun logEvent(eventName: String)
    fun setReferralProperties(properties: MutableMap<DTDReferralProperty, String>)

    /**
     * Each request method below hands its result to the callback. When there is no dispatcher, the
     * getter actions pass an empty string, 0 or true instead.
     */
    fun requestDeviceId(callback: (String) -> Unit)
    fun requestOptOutStatus(callback: (Boolean) -> Unit)
    fun requestTrackingAvailability(callback: (Boolean) -> Unit)
    fun requestCurrentLevel(callback: (Int) -> Unit)
    fun requestUserId(callback: (String) -> Unit)
    fun requestObfuscatedAccountId(callback: (String) -> Unit)
    fun requestSdkVersion(callback: (String) -> Unit)
}
