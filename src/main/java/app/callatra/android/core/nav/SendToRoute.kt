/*
 * Serializable route whose only argument is the draft's id string.
 */
package app.callatra.android.core.nav

import kotlinx.serialization.Serializable

@Serializable
data class SendToRoute(val draftId: String)
