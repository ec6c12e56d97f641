package app.callatra.android.core.nav

/** A typed outcome of parsing a deep-link URI. */
sealed interface DeepLink {
    /** Navigate to [route]. */
    data class Open(val route: Any) : DeepLink

    /** Not ours — open [url] externally. */
    data class External(val url: String) : DeepLink

    /** An auth callback carrying a [code]. */
    data class AuthCallback(val code: String, val recovery: Boolean) : DeepLink {
        // The code is left out so it never ends up in logs.
        override fun toString(): String = "AuthCallback(recovery=$recovery)"
    }

    /** A rejected link with the [reason] it was refused. */
    data class Rejected(val reason: Reason) : DeepLink

    /**
     * Why a link was refused. [Rejected] carries only this value, not the URL, so no token or code
     * from a refused link travels with it.
     */
    enum class Reason { TOKEN_IN_URL, AUTH_WRONG_TARGET, AUTH_NO_CODE, AUTH_NOT_PENDING, DEBUG_DISABLED, DEBUG_BAD_ARGS }
}
