/*
 * Reports a real-currency or subscription payment and picks the validator label, exclusion key and
 * not-ready log name from paymentType. Both branches share one validation routine and one
 * dispatcher call; only those strings differ.
 */
package analytics.dispatch

import app.event.payload.payment.PaymentType
import com.devtodev.analytics.internal.validator.Validator
import com.devtodev.analytics.internal.validator.ValidatorRules

class CurrencyPaymentAction(
    private val facade: AnalyticsFacade,
    private val paymentType: PaymentType,
    private val currency: String,
    private val price: Double,
    private val productId: String,
    private val transactionId: String,
) : () -> Unit {
    override fun invoke() {
        // The not-ready log names the payment kind, so a missing dispatcher is reported per type
        // rather than under one shared name.
        val d = facade.dispatcher ?: return when (paymentType) {
            PaymentType.RealCurrency -> facade.logNotReady("realCurrencyPayment")
            PaymentType.Subscription -> facade.logNotReady("subscriptionPayment")
        }
        when (paymentType) {
            PaymentType.RealCurrency -> ValidatorRules.validateCurrencyPayment(
                "RealCurrencyPayment", currency, price, productId, transactionId
            )?.takeIf { !Validator.isExcluded("rp", null) }?.let { d.trackPayment(it, paymentType) }

            // Follows the same flow as the branch above, and trackPayment still receives
            // paymentType so the dispatcher can tell the two kinds apart.
            PaymentType.Subscription -> ValidatorRules.validateCurrencyPayment(
                "SubscriptionPayment", currency, price, productId, transactionId
            )?.takeIf { !Validator.isExcluded("sbs", null) }?.let { d.trackPayment(it, paymentType) }
        }
    }
}
