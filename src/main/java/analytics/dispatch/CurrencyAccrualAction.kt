/*
 * Reports a currency accrual when invoked: with no dispatcher it only logs; otherwise it validates
 * name, amount and source and tracks the result unless the exclusion check matches the source.
 */
package analytics.dispatch

import com.devtodev.analytics.external.analytics.DTDAccrualType
import com.devtodev.analytics.internal.validator.Validator
import com.devtodev.analytics.internal.validator.ValidatorRules

class CurrencyAccrualAction(
    private val facade: AnalyticsFacade,
    private val currencyName: String,
    private val amount: Int,
    private val source: String,
    private val accrualType: DTDAccrualType,
) : () -> Unit {
    override fun invoke() {
        val d = facade.dispatcher ?: return facade.logNotReady("currencyAccrual")
        // The amount is widened once, so validation and tracking see the same Long. The validated
        // object supplies name and source but not the amount.
        val longAmount = amount.toLong()
        ValidatorRules.validateCurrencyAccrual(currencyName, longAmount, source)
            ?.takeIf { !Validator.isExcluded("ca", source) }
            ?.let { d.trackCurrencyAccrual(it.currencyName, longAmount, it.source, accrualType) }
    }
}
