package app.event.payload.payment

/**
 * The two payment kinds, with the event code each is stored under.
 */
enum class PaymentType(val code: String) {
    RealCurrency("rp"),
    Subscription("sbs")
}
