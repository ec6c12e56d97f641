package app.callatra.android.core.draft

import kotlinx.serialization.Serializable

/** A rectangle in normalized coordinates. */
@Serializable
public data class NormRect(val left: Float, val top: Float, val right: Float, val bottom: Float)
