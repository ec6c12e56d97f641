package app.callatra.android.targets

/**
 * The operator's [choice] for the component [pkg]/[cls].
 */
data class ConfirmDecision(
    val pkg: String,
    val cls: String,
    val choice: ConfirmChoice,
)
