/*
 * Carries capture settings through an Intent: writeTo stores each field as an extra under a fixed
 * key, and from rebuilds the spec, falling back to fixed defaults for every key except draftId.
 * Both methods must use identical key strings and extra types, because a mismatch raises no error
 * and simply yields the default.
 */
package app.callatra.android.capture

import android.content.Intent

/**
 * The minFreeBytes default is 50 × 1024 × 1024 = 52,428,800 bytes; the display size and density
 * have no constructor defaults, unlike in from.
 */
data class CaptureSpec(
    val draftId: String,
    val displayWidth: Int,
    val displayHeight: Int,
    val densityDpi: Int,
    val insetTopPx: Int,
    val insetBottomPx: Int,
    val audio: Boolean = true,
    val overlay: Boolean = true,
    val startMode: StartMode = StartMode.ON_TAP,
    val countdownMs: Long = 3_000L,
    val maxMs: Long = 30_000L,
    val minFreeBytes: Long = 50L * 1024 * 1024,
    val freeCheckMs: Long = 5_000L,
    val probeWrongOrder: Boolean = false,
) {
    /**
     * Mutates and returns the same Intent so it can be chained; startMode goes in by its enum name
     * so that from can restore it with valueOf.
     */
    fun writeTo(i: Intent): Intent = i
        .putExtra("draftId", draftId)
        .putExtra("w", displayWidth).putExtra("h", displayHeight).putExtra("dpi", densityDpi)
        .putExtra("insetTop", insetTopPx).putExtra("insetBottom", insetBottomPx)
        .putExtra("audio", audio).putExtra("overlay", overlay)
        .putExtra("startMode", startMode.name)
        .putExtra("countdownMs", countdownMs).putExtra("maxMs", maxMs)
        .putExtra("minFreeBytes", minFreeBytes).putExtra("freeCheckMs", freeCheckMs)
        .putExtra("probeWrongOrder", probeWrongOrder)

    companion object {
        // Throws IllegalArgumentException when draftId is absent or the startMode string names no
        // StartMode constant; a missing startMode becomes ON_TAP.
        fun from(i: Intent): CaptureSpec = CaptureSpec(
            draftId = requireNotNull(i.getStringExtra("draftId")),
            displayWidth = i.getIntExtra("w", 1080),
            displayHeight = i.getIntExtra("h", 1920),
            densityDpi = i.getIntExtra("dpi", 420),
            insetTopPx = i.getIntExtra("insetTop", 0),
            insetBottomPx = i.getIntExtra("insetBottom", 0),
            audio = i.getBooleanExtra("audio", true),
            overlay = i.getBooleanExtra("overlay", true),
            startMode = StartMode.valueOf(i.getStringExtra("startMode") ?: "ON_TAP"),
            countdownMs = i.getLongExtra("countdownMs", 3_000L),
            maxMs = i.getLongExtra("maxMs", 30_000L),
            minFreeBytes = i.getLongExtra("minFreeBytes", 50L * 1024 * 1024),
            freeCheckMs = i.getLongExtra("freeCheckMs", 5_000L),
            probeWrongOrder = i.getBooleanExtra("probeWrongOrder", false),
        )
    }
}
