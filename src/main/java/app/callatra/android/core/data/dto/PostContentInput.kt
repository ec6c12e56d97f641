package app.callatra.android.core.data.dto

import kotlinx.serialization.Serializable

/**
 * The write-path content of a post. Polymorphic: [PostContentInputSerializer] selects the subtype by the `kind` field.
 */
@Serializable(with = PostContentInputSerializer::class)
sealed interface PostContentInput {
    /**
     * Decoding picks the subtype from this field; any value other than "meme" or "queue" fails
     * with a SerializationException.
     */
    val kind: String
}
