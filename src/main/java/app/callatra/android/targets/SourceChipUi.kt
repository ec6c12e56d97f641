package app.callatra.android.targets

/**
 * Display model of a source chip: the provider label, an optional subtitle
 * and icon, and the action offered beneath it.
 */
data class SourceChipUi(
    /** Provider name shown on the chip. */
    val label: String,
    /** Optional second line, or null. */
    val subtitle: String?,
    /** Icon app package, or null. */
    val iconPackage: String?,
    /** Label of the action offered beneath the chip. */
    val actionLabel: String,
    /** Link for the chip, or null. */
    val url: String?,
)
