package app.callatra.android.targets

/**
 * Launch policy the planner consults: per-app overrides and the
 * always-allowed components.
 */
interface LaunchPolicy {
    /** Per-app override; [LaunchOverride.DEFAULT] when none is set. */
    fun override(appId: String): LaunchOverride

    /** True when the user chose "Always allow" for this exact pair. */
    fun isAlwaysAllowed(pkg: String, cls: String): Boolean
}
