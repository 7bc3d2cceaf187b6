/*
 * Records a social network post: validation combines network and message into
 * SocialNetworkPostData, which is checked for exclusion under its own key and then tracked. A
 * missing dispatcher only logs.
 */
package analytics.dispatch

import com.devtodev.analytics.external.analytics.DTDSocialNetwork
import com.devtodev.analytics.internal.validator.Validator
import com.devtodev.analytics.internal.validator.ValidatorRules

class SocialNetworkPostAction(
    private val facade: AnalyticsFacade,
    private val network: DTDSocialNetwork,
    private val message: String,
) : () -> Unit {
    override fun invoke() {
        val d = facade.dispatcher ?: return facade.logNotReady("socialNetworkPost")
        ValidatorRules.validateSocialNetworkPost(network, message)
            ?.takeIf { !Validator.isExcluded("sp", it) }
            ?.let(d::trackSocialPost)
    }
}
