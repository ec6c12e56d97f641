package app.callatra.android.core.nav

import kotlinx.serialization.Serializable

/**
 * Capture flow started from shared text, optionally with a preset chain or a
 * post to reply to.
 */
@Serializable
data class CaptureFromLinkRoute(
    val sharedText: String,
    val viaPackage: String? = null,
    val shortcutChainId: String? = null,
    val presetChainId: String? = null,
    val replyToChainId: String? = null,
    val replyToSlug: String? = null,
    val replyToPostId: String? = null,
)
