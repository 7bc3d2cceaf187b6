/*
 * Gives ReferrerStateReporter the repository it disconnects through after each reported state.
 */
package app.referrer

import app.di.PlayServiceRepository

internal class ReferrerRepositoryHolder(
    val repository: PlayServiceRepository,
)
