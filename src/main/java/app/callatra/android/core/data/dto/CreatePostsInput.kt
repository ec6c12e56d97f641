/*
 * Request body that sends one post content to a list of targets, with the content encoded by its
 * own custom serializer.
 */
package app.callatra.android.core.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class CreatePostsInput(
    @Serializable(with = PostContentInputSerializer::class) val content: PostContentInput,
    val targets: List<PostTarget>,
)
