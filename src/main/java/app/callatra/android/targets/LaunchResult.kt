package app.callatra.android.targets

/**
 * Outcome of one launch run. Each variant is a data class because its `toString()` is what the
 * launch log records.
 */
sealed interface LaunchResult {
    /** An app opened: [target] is `pkg/cls` or the package (null when the system chose), [via] how. */
    data class Native(val target: String?, val via: String) : LaunchResult

    /** A browser opened, as a Custom Tab when [customTab]. */
    data class Browser(val customTab: Boolean) : LaunchResult

    /** The run stopped at an explicit component; show [prompt] and retry with the decision. */
    data class NeedsConfirm(val prompt: ConfirmPrompt) : LaunchResult

    /** Nothing opened; [reason] is `nothing_to_open` or `no_browser`. */
    data class Failed(val reason: String) : LaunchResult
}
