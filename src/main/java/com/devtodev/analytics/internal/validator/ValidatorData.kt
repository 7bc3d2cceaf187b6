package com.devtodev.analytics.internal.validator

import com.devtodev.analytics.external.analytics.DTDFinishProgressionEventParameters

/**
 * A validated ad impression.
 */
data class ValidateAdImpressionData(
    val network: String,
    val revenue: Double,
    val placement: String,
    val unit: String,
    val currency: String,
)

/**
 * A validated real-currency or subscription payment.
 */
data class PaymentData(
    val currency: String,
    val price: Double,
    val productId: String,
    val transactionId: String,
)

/**
 * A validated post; its exclusion value is the network code.
 */
data class SocialNetworkPostData(val network: String, val reason: String)

/**
 * A validated accrual. Amount is above zero and both names passed the name rule.
 */
data class CurrencyAccrualData(val currencyName: String, val amount: Long, val source: String)

/**
 * A validated custom event: its name and its parameters as a JSON object string.
 */
data class CustomEventData(val name: String, val params: String)

/**
 * Holds the parameters object as passed to validateFinishProgressionEvent, not a clone.
 */
data class FinishProgressionData(val eventName: String, val parameters: DTDFinishProgressionEventParameters)
