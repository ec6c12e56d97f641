package app.callatra.android.targets

/**
 * An empty attempts list is allowed; needsConfirm is then false.
 */
data class LaunchPlan(
    val attempts: List<LaunchAttempt>,
    val note: String? = null
) {
    /** True when any attempt needs explicit confirmation. */
    val needsConfirm: Boolean get() = attempts.any { it is LaunchAttempt.ExplicitConfirm }
}
