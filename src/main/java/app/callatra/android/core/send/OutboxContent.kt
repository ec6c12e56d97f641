package app.callatra.android.core.send

import app.callatra.android.core.data.dto.PostContentInput
import app.callatra.android.core.data.dto.PostContentInputSerializer
import kotlinx.serialization.Serializable

/**
 * The typed payload persisted per outbox entry: either a post's content or the id of a post
 * to forward, plus the files of a shared-in video.
 */
@Serializable
internal data class OutboxContent(
    val kind: String,
    @Serializable(with = PostContentInputSerializer::class)
    val content: PostContentInput? = null, // Post payload
    val forwardPostId: String? = null,     // Forward payload
    /** Share-in: the video file. */
    val videoFile: String? = null,
    /** Share-in: the poster-frame file. */
    val posterFile: String? = null,
    val videoBytes: Long = 0L,
)
