/*
 * Serializable route whose four string arguments all default to null, so it can be built with
 * none.
 */
package app.callatra.android.core.nav

import kotlinx.serialization.Serializable

@Serializable
data class ScreenRecordSetupRoute(
    val presetChainId: String? = null,
    val replyToChainId: String? = null,
    val replyToSlug: String? = null,
    val replyToPostId: String? = null,
)
