package app.callatra.android.targets

/**
 * Confirmation payload for the component [pkg]/[cls], shown with an optional [label].
 *
 * [canAlwaysAllow] tells whether an "always allow" answer may be offered.
 */
data class ConfirmPrompt(
    val pkg: String,
    val cls: String,
    val label: String?,
    val canAlwaysAllow: Boolean,
)
