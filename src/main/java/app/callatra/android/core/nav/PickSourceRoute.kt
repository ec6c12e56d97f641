/*
 * Serializable navigation value with preset-chain and reply identifiers, each defaulting to null
 * so any may be omitted.
 */
package app.callatra.android.core.nav

import kotlinx.serialization.Serializable

@Serializable
data class PickSourceRoute(
    val presetChainId: String? = null,
    val replyToChainId: String? = null,
    val replyToSlug:    String? = null,
    val replyToPostId:  String? = null,
)
