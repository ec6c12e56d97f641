/*
 * Serializable route whose slug and post id strings have no defaults, so callers must supply both.
 */
package app.callatra.android.core.nav

import kotlinx.serialization.Serializable

@Serializable
data class QueuePlayerRoute(
    val slug: String,
    val postId: String,
)
