package app.callatra.android.targets

/**
 * Per-app visual for the shelf icon: label, glyph and color. `iconPackage` is the first visible
 * package of the app, or null when none is visible.
 */
data class AppVisual(val label: String, val glyph: String, val colorArgb: Long, val iconPackage: String?)
