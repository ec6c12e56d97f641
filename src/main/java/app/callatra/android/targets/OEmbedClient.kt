package app.callatra.android.targets

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.serialization.SerialName
import kotlinx.serialization.SerializationException
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * Fetches {title, author, thumb} for a target through the oEmbed endpoint its
 * registry entry declares.
 */
@Singleton
class OEmbedClient @Inject constructor(
    private val registry: TargetRegistry,
    private val http: SafeHttp,
) {
    /**
     * Null on any failure: unknown app, no template, no content id, non-HTTPS template, failed
     * request, non-200 status or undecodable body.
     */
    suspend fun fetch(target: Target): LinkPreview? {
        val app = registry.app(target.appId) ?: return null
        val template = app.oembed ?: return null
        // Only targets with a native content id and an HTTPS endpoint get a preview.
        if (target.contentId == null) return null
        if (!template.startsWith("https://")) return null
        // Encoding keeps the canonical URL as one query value; every {url} occurrence is replaced.
        val url = template.replace("{url}", WebUrl.encodeComponent(target.canonicalUrl))
        val resp = http.get(url, "application/json") ?: return null
        if (resp.code != 200) return null
        // Only SerializationException is caught, so malformed bodies or wrong field types yield
        // null rather than a crash.
        val parsed = try { json.decodeFromString(Reply.serializer(), resp.body) } catch (_: SerializationException) { return null }
        // Every field comes from an untrusted document: cap on the way in, and
        // keep the thumb only if the registry allows it for this app.
        val thumbUrl = parsed.thumbnailUrl?.takeIf {
            it.length <= UrlNormalizer.MAX_URL && registry.isThumbAllowed(target.appId, it)
        }
        return LinkPreview(
            title = TargetText.clean(parsed.title, MAX_TITLE),
            author = TargetText.clean(parsed.authorName, MAX_AUTHOR),
            thumbUrl = thumbUrl,
        )
    }

    /**
     * Every field defaults to null, so a reply missing any of them still decodes.
     */
    @Serializable
    private data class Reply(
        val title: String? = null,
        @SerialName("author_name") val authorName: String? = null,
        @SerialName("thumbnail_url") val thumbnailUrl: String? = null,
    )

    private companion object {
        const val MAX_TITLE = 200
        const val MAX_AUTHOR = 120
        /**
         * Unknown oEmbed keys are skipped, while strict mode rejects unquoted strings and other
         * non-standard JSON.
         */
        val json = Json { ignoreUnknownKeys = true; isLenient = false }
    }
}
