package app.callatra.android.targets

/** One attempt in a launch plan. */
sealed interface LaunchAttempt {
    /** Explicit pinned component, optionally with a [url]. */
    data class Component(
        val pkg: String,
        val cls: String,
        val url: String?,
        val via: String
    ) : LaunchAttempt

    /** Blind explicit start of an unverified component. */
    data class Blind(val pkg: String, val cls: String, val url: String?) : LaunchAttempt

    /** Scheme attempt for [url] with [pkg]. */
    data class Scheme(val url: String, val pkg: String) : LaunchAttempt

    /** Non-browser handler attempt for [url]. */
    data class NonBrowser(val url: String) : LaunchAttempt

    /** Browser attempt for [url]. */
    data class Browser(val url: String) : LaunchAttempt

    /** Store attempt for [pkg]. */
    data class Store(val pkg: String) : LaunchAttempt

    /** Wraps an [attempt] that needs the user's confirmation before launch. */
    data class ExplicitConfirm(
        val pkg: String,
        val cls: String,
        val attempt: LaunchAttempt
    ) : LaunchAttempt {
        /** "Always allow" is offered only for component attempts. */
        val canAlwaysAllow: Boolean get() = attempt is Component
    }
}
