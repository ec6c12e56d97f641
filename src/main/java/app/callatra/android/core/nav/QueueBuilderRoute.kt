/*
 * Serializable route holding two optional string arguments, each null unless the caller supplies
 * it.
 */
package app.callatra.android.core.nav

import kotlinx.serialization.Serializable

@Serializable
data class QueueBuilderRoute(
    val presetChainId: String? = null,
    val addSharedText: String? = null,
)
