/*
 * Decodes post content by reading the JSON `kind` field through kindOf and handing the whole
 * object to the matching subtype serializer.
 */
package app.callatra.android.core.data.dto

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.JsonContentPolymorphicSerializer
import kotlinx.serialization.json.JsonElement

/** Polymorphic serializer for [PostContentInput], selecting the subtype by the `kind` field. */
internal object PostContentInputSerializer : JsonContentPolymorphicSerializer<PostContentInput>(PostContentInput::class) {
    /**
     * A missing or non-string `kind` gives null and throws like any other unknown value; matching
     * is exact, so "Meme" also fails.
     */
    override fun selectDeserializer(element: JsonElement): DeserializationStrategy<PostContentInput> =
        when (val kind = kindOf(element)) {
            "meme" -> MemeInput.serializer()
            "queue" -> QueueInput.serializer()
            else -> throw SerializationException("unknown content kind '$kind'")
        }
}
