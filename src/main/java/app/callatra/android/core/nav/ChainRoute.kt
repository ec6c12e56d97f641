/*
 * Serializable route keyed by slug; the focus post defaults to null and the composer flag to
 * false.
 */
package app.callatra.android.core.nav

import kotlinx.serialization.Serializable

@Serializable
data class ChainRoute(
    val slug: String,
    val focusPostId: String? = null,
    val openComposer: Boolean = false,
)
