/*
 * Chooses which concrete MediaInput class decodes a JSON element, based on the value kindOf
 * returns for it.
 */
package app.callatra.android.core.data.dto

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.JsonContentPolymorphicSerializer
import kotlinx.serialization.json.JsonElement

object MediaInputSerializer : JsonContentPolymorphicSerializer<MediaInput>(MediaInput::class) {
    /**
     * For example, kind "remote" decodes as RemoteMediaInput, while any kind other than the three
     * listed throws SerializationException rather than falling back to a default.
     */
    override fun selectDeserializer(element: JsonElement): DeserializationStrategy<MediaInput> =
        when (val kind = element.kindOf()) {
            "hosted" -> HostedMediaInput.serializer()
            "remote" -> RemoteMediaInput.serializer()
            "library_ref" -> LibraryRefInput.serializer()
            else -> throw SerializationException("unknown media input kind '$kind'")
        }
}
