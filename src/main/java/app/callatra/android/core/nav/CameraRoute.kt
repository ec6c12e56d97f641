/*
 * Typed camera route; draftId is required and autoStart defaults to false.
 */
package app.callatra.android.core.nav

import kotlinx.serialization.Serializable

@Serializable data class CameraRoute(
    val draftId: String,
    val autoStart: Boolean = false,
)
