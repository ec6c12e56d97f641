/*
 * Sealed set of seven states, so an exhaustive when must cover each one. Onboarding, Banned and
 * Ready carry a Me value, and Error carries a message string.
 */
package app.callatra.android.core.nav

import app.callatra.android.core.data.dto.Me

sealed interface Gate {
    data object Loading : Gate
    data object Unconfigured : Gate
    data object SignedOut : Gate
    data class Error(val message: String) : Gate
    data class Onboarding(val me: Me) : Gate
    data class Banned(val me: Me) : Gate
    data class Ready(val me: Me) : Gate
}
