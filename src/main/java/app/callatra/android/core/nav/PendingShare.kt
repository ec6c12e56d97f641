package app.callatra.android.core.nav

/** A share held until it can be handled, e.g. after sign-in. */
sealed interface PendingShare {
    /** Shared text, with the sending package and an optional chain id from a shortcut. */
    data class Text(
        val text: String,
        val viaPackage: String? = null,
        val shortcutChainId: String? = null,
    ) : PendingShare

    /** A share saved as a draft, referenced by its id. */
    data class Draft(val draftId: String) : PendingShare
}
