/*
 * Immutable value naming one activity by package and class, with three flags.
 */
package app.callatra.android.targets

/**
 * Data-class equality compares all five fields, so the same activity with different flags is
 * unequal.
 */
data class PinnableActivity(
    val pkg: String,
    val cls: String,
    val handlesLink: Boolean,
    val appScreen: Boolean,
    val requiresConfirm: Boolean,
)
