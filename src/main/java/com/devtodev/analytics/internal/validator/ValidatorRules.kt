/*
 * Checks the arguments of the public event calls before they are recorded. Each validate function
 * runs the shared checks name, positive and currency, which log a refusal through fail and answer
 * false, and stops at the first that fails. refuse does the same for the checks that return null
 * directly. Accepted input comes back wrapped in the ValidatorData classes, or as given.
 */
package com.devtodev.analytics.internal.validator

import com.devtodev.analytics.external.analytics.DTDFinishProgressionEventParameters
import com.devtodev.analytics.external.analytics.DTDSocialNetwork
import com.devtodev.analytics.external.analytics.DTDStartProgressionEventParameters
import com.devtodev.analytics.internal.logger.Logger
import org.json.JSONException
import org.json.JSONObject

/**
 * Checks the input of each public call; every check answers null, with a log line, for input it
 * refuses, else the validated values.
 */
object ValidatorRules {
    /**
     * Names, codes, ids and reasons may have 1 to 72 characters; a 73-character name is refused.
     */
    const val MAX_NAME_LENGTH = 72
    const val MAX_CUSTOM_PARAMETERS = 20
    private val currencyCode = Regex("[A-Z]{3}")

    fun validateAdImpression(
        network: String, revenue: Double, placement: String, unit: String, currency: String
    ): ValidateAdImpressionData? {
        // The || chain stops at the first failed check, so one reason is logged per call;
        // placement and unit pass on unchecked.
        if (!name("adImpression", "network", network) || !positive("adImpression", "revenue", revenue) ||
            !currency("adImpression", currency)
        ) return null
        return ValidateAdImpressionData(network, revenue, placement, unit, currency)
    }

    fun validateCurrencyAccrual(currencyName: String, amount: Long, source: String): CurrencyAccrualData? {
        if (!name("currencyAccrual", "currencyName", currencyName) || !name("currencyAccrual", "source", source)) return null
        // Zero is refused too: amount 0 is logged as not positive.
        if (amount <= 0) return refuse("currencyAccrual", "amount $amount is not positive")
        return CurrencyAccrualData(currencyName, amount, source)
    }

    fun validateCurrencyPayment(
        label: String, currency: String, price: Double, productId: String, transactionId: String
    ): PaymentData? {
        // label is the caller's call name and only appears in the log line; transactionId is
        // logged under the name orderId.
        if (!currency(label, currency) || !positive(label, "price", price) || !name(label, "productId", productId) ||
            !name(label, "orderId", transactionId)
        ) return null
        return PaymentData(currency, price, productId, transactionId)
    }

    fun validateCustomEvent(eventName: String, params: Map<String, Any>): CustomEventData? {
        if (!name("customEvent", "eventName", eventName)) return null
        // The count is checked before the keys, so 21 parameters are refused without any key being
        // looked at.
        if (params.size > MAX_CUSTOM_PARAMETERS) {
            return refuse("customEvent", "${params.size} parameters, at most $MAX_CUSTOM_PARAMETERS allowed")
        }
        if (!params.keys.all { name("customEvent", "parameter name", it) }) return null
        // JSONObject turns the map into the params string; the values themselves are not checked.
        return CustomEventData(eventName, JSONObject(params).toString())
    }

    fun validateStartProgressionEvent(
        eventName: String, parameters: DTDStartProgressionEventParameters
    ): DTDStartProgressionEventParameters? {
        if (!name("startProgressionEvent", "eventName", eventName)) return null
        return parameters
    }

    fun validateFinishProgressionEvent(
        eventName: String, parameters: DTDFinishProgressionEventParameters
    ): FinishProgressionData? {
        if (!name("finishProgressionEvent", "eventName", eventName)) return null
        val duration = parameters.duration
        // A null duration passes, as does 0; only a negative one such as -5 is refused.
        if (duration != null && duration < 0) return refuse("finishProgressionEvent", "duration $duration is negative")
        return FinishProgressionData(eventName, parameters)
    }

    fun validateSocialNetworkConnect(network: DTDSocialNetwork): String? =
        network.codeName.takeIf { name("socialNetworkConnect", "network", it) }

    fun validateSocialNetworkPost(network: DTDSocialNetwork, reason: String): SocialNetworkPostData? {
        if (!name("socialNetworkPost", "network", network.codeName) || !name("socialNetworkPost", "reason", reason)) return null
        return SocialNetworkPostData(network.codeName, reason)
    }

    /**
     * Each receipt must be a JSON object; one that is not refuses the whole list.
     */
    fun validateSubscriptionHistory(receipts: List<String>): List<JSONObject>? = try {
        // map stops at the first receipt that is not a JSON object, and the catch refuses the
        // whole list; an empty list answers an empty list.
        receipts.map { JSONObject(it) }
    } catch (e: JSONException) {
        refuse("subscriptionHistory", "a receipt is not a JSON object")
    }

    /**
     * Every step value is accepted as given.
     */
    fun validateTutorial(step: Int): Int? = step

    private fun name(call: String, what: String, value: String): Boolean = when {
        // isBlank counts whitespace-only values as empty, while the length limit counts every
        // character, spaces included.
        value.isBlank() -> fail(call, "$what is empty")
        value.length > MAX_NAME_LENGTH -> fail(call, "$what is longer than $MAX_NAME_LENGTH characters")
        else -> true
    }

    /**
     * value > 0 also refuses NaN, since any comparison with NaN is false; isInfinite refuses
     * positive infinity.
     */
    private fun positive(call: String, what: String, value: Double): Boolean =
        if (value > 0 && !value.isInfinite()) true else fail(call, "$what $value is not a positive number")

    /**
     * Only three uppercase ASCII letters match, so 'usd' and 'US' are both refused.
     */
    private fun currency(call: String, value: String): Boolean =
        if (currencyCode.matches(value)) true else fail(call, "currency '$value' is not a 3-letter code")

    private fun fail(call: String, reason: String): Boolean {
        Logger.debug("[Validator] $call refused: $reason", null)
        return false
    }

    /**
     * Generic so that one refusal line serves as the null return of any validate function.
     */
    private fun <T> refuse(call: String, reason: String): T? {
        fail(call, reason)
        return null
    }
}
