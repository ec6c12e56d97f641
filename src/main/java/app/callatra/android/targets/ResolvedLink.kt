package app.callatra.android.targets

/** Result of resolving a link to a [Target]. */
data class ResolvedLink(
    val target: Target,
    val resolved: Boolean,
    val label: String,
)
