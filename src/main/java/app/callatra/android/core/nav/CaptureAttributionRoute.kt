package app.callatra.android.core.nav

import kotlinx.serialization.Serializable

/**
 * Destination for picking the attribution of the capture draft [draftId].
 */
@Serializable
data class CaptureAttributionRoute(val draftId: String)
