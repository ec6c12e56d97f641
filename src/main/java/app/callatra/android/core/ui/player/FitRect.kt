package app.callatra.android.core.ui.player

/** A rectangle given by its left/top offset and its size. */
data class FitRect(val left: Float, val top: Float, val width: Float, val height: Float)
