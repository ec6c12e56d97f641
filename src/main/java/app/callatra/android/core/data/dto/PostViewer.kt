package app.callatra.android.core.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Flags describing the current viewer's relation to a post: whether they wrote it and whether
 * they may delete it.
 */
@Serializable
data class PostViewer(
    @SerialName("is_author") val isAuthor: Boolean,
    @SerialName("can_delete") val canDelete: Boolean,
)
