/*
 * Tracks a tutorial step: the validated step is used both as the exclusion argument and as the
 * value passed to trackTutorial, so nothing is sent when validation returns null.
 */
package analytics.dispatch

import com.devtodev.analytics.internal.validator.Validator
import com.devtodev.analytics.internal.validator.ValidatorRules

class TutorialAction(
    private val facade: AnalyticsFacade,
    private val tutorialStep: Int,
) : () -> Unit {
    override fun invoke() {
        val d = facade.dispatcher ?: return facade.logNotReady("tutorial")
        ValidatorRules.validateTutorial(tutorialStep)
            ?.takeIf { !Validator.isExcluded("tr", it) }
            ?.let(d::trackTutorial)
    }
}
