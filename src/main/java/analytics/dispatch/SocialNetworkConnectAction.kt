/*
 * Records a social network connection. The network is validated into the string that is both
 * checked for exclusion and passed to trackSocialConnect, so a null validation result tracks
 * nothing.
 */
package analytics.dispatch

import com.devtodev.analytics.external.analytics.DTDSocialNetwork
import com.devtodev.analytics.internal.validator.Validator
import com.devtodev.analytics.internal.validator.ValidatorRules

class SocialNetworkConnectAction(
    private val facade: AnalyticsFacade,
    private val network: DTDSocialNetwork,
) : () -> Unit {
    override fun invoke() {
        val d = facade.dispatcher ?: return facade.logNotReady("socialNetworkConnect")
        ValidatorRules.validateSocialNetworkConnect(network)
            ?.takeIf { !Validator.isExcluded("sc", it) }
            ?.let(d::trackSocialConnect)
    }
}
