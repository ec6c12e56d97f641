package app.callatra.android.core.data.repo

import app.callatra.android.core.data.Backend
import app.callatra.android.core.data.dto.MediaRef
import app.callatra.android.core.media.MediaUrls
import io.github.jan.supabase.storage.storage
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/** Signed-URL resolver with an expiry-aware per-path cache. The `media` bucket is private, so
 *  every reference into it is a [MediaRef] that the backend is asked to sign. UI calls [url]/[urls]
 *  (suspend) and uses the returned string at render time. */
@Singleton
class MediaUrlRepository @Inject constructor(
    private val backend: Backend,
) {
    private data class Entry(val url: String, val expiresAt: Long)

    private val cache = ConcurrentHashMap<String, Entry>()

    /** Resolves a single reference to a full (tokened) URL, or null if it can't be signed. */
    suspend fun url(ref: MediaRef): String? = urls(listOf(ref))[MediaUrls.cacheKey(ref)]

    suspend fun url(bucket: String, path: String): String? = url(MediaRef(bucket, path))

    /** Resolves many refs at once, defensively batching + falling back to individual signing so a
     *  batch failure never surfaces. Returns a `MediaUrls.cacheKey`→url map (fresh cache hits included).
     *  Non-`media` buckets (notably `avatars`) intentionally pass through without signing. */
    suspend fun urls(refs: Collection<MediaRef>): Map<String, String> {
        // Unconfigured backend returns empty, so url() yields null.
        if (!backend.configured) return emptyMap()
        val now = System.currentTimeMillis()
        val results = HashMap<String, String>()
        val needSign = mutableListOf<String>()
        // Duplicate refs are dropped so each path is signed once.
        for (ref in refs.distinct()) {
            val key = MediaUrls.cacheKey(ref)
            if (ref.bucket != "media") {
                // A failing public URL just leaves that key out of the map.
                runCatching { backend.publicUrl(ref.bucket, ref.path) }.getOrNull()?.let { results[key] = it }
                continue
            }
            val hit = cache[key]
            // Reuse a cached URL only while it stays valid for more than another minute.
            if (hit != null && hit.expiresAt - now > 60_000L) {
                results[key] = hit.url
            } else {
                needSign += ref.path
            }
        }
        for (batch in MediaUrls.signBatches(needSign)) {
            val signed: Map<String, String> = try {
                backend.call {
                    backend.client.storage.from("media")
                        .createSignedUrls(MediaUrls.SIGNED_URL_TTL_S.toDuration(DurationUnit.SECONDS), batch)
                }.associate { it.path to it.signedURL }
            } catch (e: Exception) {
                // Cancellation is rethrown so coroutine cancellation is not treated as a batch
                // failure.
                if (e is CancellationException) throw e
                // Defensive: if the batch call fails wholesale, sign each individually rather than
                // returning nothing. Never let one bad path drop the whole batch.
                batch.mapNotNull { path ->
                    try { path to backend.mediaUrl("media", path) }
                    catch (ex: Exception) { if (ex is CancellationException) throw ex; null }
                }.toMap()
            }
            // Entries expire 600 seconds from when the batch returned, matching the signing
            // duration; with the one-minute margin, a cached URL is reused for about nine minutes.
            val expMs = System.currentTimeMillis() + 600_000L
            for ((path, token) in signed) {
                // A blank token leaves the path out of results and the cache, so url() returns
                // null and the next call signs it again.
                if (token.isBlank()) continue
                // Relative signed URLs are resolved against the project's storage endpoint.
                val full = if (token.startsWith("http")) {
                    token
                } else {
                    // A trailing slash is trimmed so the join never doubles it.
                    backend.config.supabaseUrl.trimEnd('/') + "/storage/v1" + token
                }
                // url() looks results up by MediaUrls.cacheKey(ref), so this "media/<path>" key
                // has to produce the same string for media refs.
                val key = "media/$path"
                cache[key] = Entry(full, expMs)
                results[key] = full
            }
        }
        return results
    }

    /** The public avatar URL for a stored avatar reference (path in the public `avatars` bucket),
     *  never a signed URL. A leading `avatars/` prefix is stripped so bucket-qualified values
     *  resolve to the same public endpoint. */
    fun avatarUrl(path: String?): String? {
        if (path.isNullOrBlank()) return null
        return path.removePrefix("avatars/").let {
            runCatching { backend.publicUrl("avatars", it) }.getOrNull()
        }
    }

    fun clear() = cache.clear()
}
