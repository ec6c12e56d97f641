package app.callatra.android.core.media

/**
 * Text-width port for the shared caption-fit algorithm ([CaptionLayout]). Each implementation plugs
 * a font metric behind the same wrap/shrink/ellipsis decisions — [CaptionLayout] never touches a
 * font itself.
 */
fun interface CaptionMeasurer {
  /** Advance width of [text] in display px at [fontSize] px. */
  fun width(text: String, fontSize: Double): Double
}
