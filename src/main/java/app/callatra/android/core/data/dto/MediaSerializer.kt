package app.callatra.android.core.data.dto

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.JsonContentPolymorphicSerializer
import kotlinx.serialization.json.JsonElement

/**
 * Polymorphic media. Picks the variant a JSON value represents from its kind:
 * "hosted" maps to [HostedMedia], "remote" to [RemoteMedia]; any other kind fails.
 */
object MediaSerializer : JsonContentPolymorphicSerializer<Media>(Media::class) {
    /**
     * A new media kind needs its own branch here. Without one, every value of that kind throws
     * SerializationException instead of decoding.
     */
    override fun selectDeserializer(element: JsonElement): DeserializationStrategy<Media> =
        when (val kind = element.kindOf()) {
            "hosted" -> HostedMedia.serializer()
            "remote" -> RemoteMedia.serializer()
            else -> throw SerializationException("unknown media kind '$kind'")
        }
}
