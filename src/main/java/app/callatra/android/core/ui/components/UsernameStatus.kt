package app.callatra.android.core.ui.components

/** State of a username availability check. */
sealed interface UsernameStatus {
    data object Idle : UsernameStatus
    data object Checking : UsernameStatus
    data object Available : UsernameStatus
    /**
     * Carries the text explaining why the username was rejected.
     */
    data class Problem(val message: String) : UsernameStatus
}
