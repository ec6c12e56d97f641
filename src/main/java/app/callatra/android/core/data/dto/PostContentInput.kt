package app.callatra.android.core.data.dto

import kotlinx.serialization.KSerializer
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

    /** Exposes [PostContentInputSerializer] as the serializer of this type. */
    companion object {
        fun serializer(): KSerializer<PostContentInput> = PostContentInputSerializer
    }
}
