package app.callatra.android.core.media

import app.callatra.android.core.data.dto.MediaRef
import java.net.URI
import java.net.URISyntaxException

/**
 * Rules for turning stored storage paths into fetchable access URLs. Pure
 * functions.
 *
 * Canonical storage object (the portable reference): {bucket, path}.
 *   media/{creatorId}/{mediaId}/video.mp4 | poster.jpg   private
 *   library/... avatars/...   public — public URL
 */
object MediaUrls {
    const val SIGNED_URL_TTL_S = 600
    const val SIGN_BATCH_MAX = 50

    const val VIDEO_FILE = "video.mp4"
    const val POSTER_FILE = "poster.jpg"
    const val MEDIA = "media"
    const val LIBRARY = "library"
    const val AVATARS = "avatars"

    private val UUID = Regex("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}")
    private val PUBLIC_BUCKETS = setOf(LIBRARY, AVATARS)
    private val BUCKETS = setOf(MEDIA, LIBRARY, AVATARS)
    private val STORAGE_PATH =
        Regex("""/storage/v1/(?:object|render/image)/(?:sign|public|authenticated)/([^/]+/.+)""")

    data class MediaPath(val owner: String, val mediaId: String, val file: String)

    /** UUID form check (structure only). */
    fun isUuid(value: String): Boolean =
        UUID.matches(value)

    /** Storage object path within the media bucket. */
    fun mediaPath(owner: String, mediaId: String, file: String): String {
        if (!isUuid(owner) || !isUuid(mediaId)) {
            throw IllegalArgumentException("ids must be lowercase UUIDs")
        }
        if (file != VIDEO_FILE && file != POSTER_FILE) {
            throw IllegalArgumentException("unknown media file")
        }
        return "$owner/$mediaId/$file"
    }

    /** Parse a media path; null if it is not exactly one. */
    fun parseMediaPath(path: String): MediaPath? {
        val parts = path.split('/')
        if (parts.size != 3) return null
        val (owner, mediaId, file) = parts
        if (!isUuid(owner) || !isUuid(mediaId) ||
            (file != VIDEO_FILE && file != POSTER_FILE)
        ) return null
        return MediaPath(owner, mediaId, file)
    }

    /** Canonical app/web URL for a media path. */
    fun webUrl(
        path: String,
        site: String = "https://site.example",
    ): String {
        if (parseMediaPath(path) == null) {
            throw IllegalArgumentException("not a media path")
        }
        return site.trimEnd('/') + "/$MEDIA/" + path
    }

    /** Public URL for a path in a public bucket (library, avatars). */
    fun publicUrl(
        bucket: String,
        path: String,
        supabaseUrl: String = "https://site.example:8443",
    ): String {
        if (bucket !in PUBLIC_BUCKETS) {
            throw IllegalArgumentException("bucket '$bucket' is not public")
        }
        return "${supabaseUrl.trimEnd('/')}/storage/v1/object/public/$bucket/${encodePath(path)}"
    }

    /** Stable cache key for a media ref. */
    fun cacheKey(ref: MediaRef): String = "${ref.bucket}/${ref.path}"

    /**
     * Recover a cache key from a key or an http(s) URL. URLs that map to no
     * valid storage key come back null.
     */
    fun cacheKey(keyOrUrl: String): String? {
        if ("://" !in keyOrUrl) return checkedKey(keyOrUrl)
        val url = try {
            URI(keyOrUrl)
        } catch (e: URISyntaxException) {
            return null
        }
        val scheme = url.scheme?.lowercase()
        if (scheme != "http" && scheme != "https") return null
        val path = url.path ?: return null

        if (path.startsWith("/$MEDIA/")) {
            val mediaPath = path.removePrefix("/$MEDIA/")
            return if (parseMediaPath(mediaPath) != null) "$MEDIA/$mediaPath" else null
        }

        val match = STORAGE_PATH.matchEntire(path) ?: return null
        return checkedKey(match.groupValues[1])
    }

    /** Split paths into signing batches of at most [max]. */
    fun signBatches(paths: Collection<String>, max: Int = SIGN_BATCH_MAX): List<List<String>> =
        paths.distinct().chunked(max)

    private fun checkedKey(key: String): String? {
        val segments = key.split('/')
        val valid = segments.size >= 2 &&
            segments[0] in BUCKETS &&
            segments.none(::isBadSegment) &&
            !key.contains('?') &&
            !key.contains('#')
        return if (valid) key else null
    }

    private fun isBadSegment(s: String): Boolean =
        s.isEmpty() || s == "." || s == ".."

    private fun encodePath(path: String): String {
        val segments = path.split('/')
        if (segments.any(::isBadSegment)) {
            throw IllegalArgumentException("invalid storage path")
        }
        return segments.joinToString("/", transform = ::encodeSegment)
    }

    /** Percent-encode one segment, ASCII letters, digits and the unreserved `-._~` kept. */
    private fun encodeSegment(s: String): String {
        val sb = StringBuilder()
        for (b in s.encodeToByteArray()) {
            val c = b.toInt() and 0xff
            val ch = c.toChar()
            if (ch in 'a'..'z' || ch in 'A'..'Z' || ch in '0'..'9' ||
                ch in "-._~"
            ) {
                sb.append(ch)
            } else {
                sb.append('%').append(HEX[c shr 4]).append(HEX[c and 0xf])
            }
        }
        return sb.toString()
    }

    private const val HEX = "0123456789ABCDEF"
}
