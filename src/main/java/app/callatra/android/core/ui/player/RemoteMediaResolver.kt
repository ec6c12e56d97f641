/*
 * Turns a provider name and clip id into either a playable MP4 reference with its size or a
 * user-facing failure reason. resolve first checks a small shared cache, then hands GIPHY ids to
 * giphy. giphy fetches the item over HTTP on the IO dispatcher and passes the body to
 * parsePayload, which checks the rating and picks the original image's MP4. Any other provider
 * fails at once without a request.
 */
package app.callatra.android.core.ui.player

import app.callatra.android.core.config.McConfig
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Resolves a remote media reference (provider + id) to something playable.
 *
 * Only GIPHY is implemented. Other providers resolve to an "isn't supported in this
 * version" state, and GIPHY items whose content rating isn't allowed are never
 * returned as playable.
 */
@Singleton
class RemoteMediaResolver @Inject constructor(
    private val config: McConfig,
) {
    // Tiny in-memory LRU keyed by "provider:id". Only playable results are cached.
    private val lru = object : LinkedHashMap<String, RemoteResolution>(64, 0.75f, true) {
        // The third constructor argument makes iteration follow access order, so reads refresh an
        // entry and the least recently used one is dropped once a put pushes the size to 65.
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, RemoteResolution>?): Boolean =
            size > 64
    }
    private val json = Json { ignoreUnknownKeys = true }

    suspend fun resolve(provider: String, id: String): RemoteResolution {
        val key = "$provider:$id"
        // The lock is held only for the lookup and is released before any network call; a hit
        // returns straight out of resolve.
        synchronized(lru) { lru[key]?.let { return it } }

        val resolution = when (provider) {
            "giphy" -> giphy(id)
            else -> RemoteResolution.Unavailable("This kind of clip isn't supported in this version.")
        }
        // Failures are not stored, so a later call for the same key retries the request.
        if (resolution is RemoteResolution.Playable) synchronized(lru) { lru[key] = resolution }
        return resolution
    }

    private suspend fun giphy(id: String): RemoteResolution = withContext(Dispatchers.IO) {
        if (config.giphyApiKey.isBlank()) {
            return@withContext RemoteResolution.Unavailable("GIPHY isn't set up in this build.")
        }
        try {
            val base = config.giphyBaseUrl.trimEnd('/')
            // Both values are URL-encoded so an id containing '/' or '?' stays a single path
            // segment rather than changing the request path or query.
            val idParam = URLEncoder.encode(id, "UTF-8")
            val keyParam = URLEncoder.encode(config.giphyApiKey, "UTF-8")
            val connection = URL("$base/v1/gifs/$idParam?api_key=$keyParam").openConnection() as HttpURLConnection
            connection.connectTimeout = 10_000
            connection.readTimeout = 10_000
            try {
                if (connection.responseCode !in 200..299) {
                    return@withContext RemoteResolution.Unavailable("It may have been removed.")
                }
                val body = connection.inputStream.bufferedReader().use { it.readText() }
                parsePayload(body)
            } finally {
                connection.disconnect()
            }
        } catch (e: Exception) {
            RemoteResolution.Unavailable("Check your connection and try again.")
        }
    }

    private fun parsePayload(body: String): RemoteResolution {
        val data = json.parseToJsonElement(body).let { it.jsonObject["data"]?.jsonObject }
            ?: return RemoteResolution.Unavailable("It may have been removed.")
        // A missing rating yields null, which is not in the set, so unrated items are rejected.
        val rating = data["rating"]?.jsonPrimitive?.content?.lowercase()
        if (rating !in AllowedRatings) {
            return RemoteResolution.Unavailable("This content isn't available here.")
        }
        val images = data["images"] as? JsonObject
        val original = images?.get("original") as? JsonObject
        val mp4 = original?.get("mp4")?.jsonPrimitive?.content
            ?: return RemoteResolution.Unavailable("No playable version was found.")
        // Missing or non-numeric sizes fall back to 0, e.g. "480" gives 480 but "" gives 0.
        val width = original["width"]?.jsonPrimitive?.content?.toIntOrNull() ?: 0
        val height = original["height"]?.jsonPrimitive?.content?.toIntOrNull() ?: 0
        return RemoteResolution.Playable(mp4Url = mp4, width = width, height = height)
    }

    private companion object {
        val AllowedRatings = setOf("g", "pg", "pg-13")
    }
}
