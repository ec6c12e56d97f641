package app.callatra.android.targets

/**
 * A resolved activity candidate; it is [launchable] only when it is both
 * exported and enabled.
 */
data class ResolvedActivity(
    val packageName: String,
    val className: String,
    val exported: Boolean = true,
    val enabled: Boolean = true,
) {
    /**
     * Both flags default to true, so only clearing one blocks launching.
     */
    val launchable: Boolean
        get() = exported && enabled
}
