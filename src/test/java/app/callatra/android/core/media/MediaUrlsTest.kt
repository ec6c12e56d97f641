/*
 * Checks MediaUrls on fixed lowercase UUIDs. It covers building and parsing owner/media/file
 * storage paths, web and public URLs, cache keys from refs, keys and URLs, and batching of paths
 * to sign.
 */
package app.callatra.android.core.media

import app.callatra.android.core.data.dto.MediaRef
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test

/** Storage paths of uploads, their public and web URLs, and the cache keys read back from URLs. */
class MediaUrlsTest {
    private val owner = "0f8e2a4c-1b3d-4e5f-8a9b-0c1d2e3f4a5b"
    private val media = "9a8b7c6d-5e4f-4a3b-8c2d-1e0f9a8b7c6d"
    private val video = "$owner/$media/video.mp4"

    @Test
    fun mediaPathsAreBuiltAndParsed() {
        assertEquals(video, MediaUrls.mediaPath(owner, media, MediaUrls.VIDEO_FILE))
        assertEquals(MediaUrls.MediaPath(owner, media, "poster.jpg"), MediaUrls.parseMediaPath("$owner/$media/poster.jpg"))
        // Building throws IllegalArgumentException on an uppercase owner or an unknown file name.
        // Parsing returns null for a path missing a segment or naming an unknown file.
        assertThrows(IllegalArgumentException::class.java) { MediaUrls.mediaPath(owner.uppercase(), media, MediaUrls.VIDEO_FILE) }
        assertThrows(IllegalArgumentException::class.java) { MediaUrls.mediaPath(owner, media, "clip.gif") }
        assertNull(MediaUrls.parseMediaPath("$owner/video.mp4"))
        assertNull(MediaUrls.parseMediaPath("$owner/$media/other.mp4"))
        // The trailing slash of the base is not doubled.
        assertEquals("https://web.example/media/$video", MediaUrls.webUrl(video, "https://web.example/"))
    }

    @Test
    fun publicUrlsEncodeSegmentsOfPublicBucketsOnly() {
        // Each path segment is percent-encoded as UTF-8, turning a space into %20 and é into
        // %C3%A9, and the slashes between segments are kept.
        assertEquals("http://localhost:54321/storage/v1/object/public/avatars/$owner/a%20b%C3%A9.jpg",
            MediaUrls.publicUrl("avatars", "$owner/a bé.jpg", "http://localhost:54321/"))
        // The media bucket is refused, as is any path with a .. segment.
        assertThrows(IllegalArgumentException::class.java) { MediaUrls.publicUrl("media", video) }
        assertThrows(IllegalArgumentException::class.java) { MediaUrls.publicUrl("library", "a/../b") }
    }

    @Test
    fun cacheKeysComeFromRefsKeysAndUrls() {
        assertEquals("media/$video", MediaUrls.cacheKey(MediaRef("media", video)))
        assertEquals("library/giphy/x.mp4", MediaUrls.cacheKey("library/giphy/x.mp4"))
        assertEquals("media/$video", MediaUrls.cacheKey("http://localhost:54321/storage/v1/object/sign/media/$video?token=t"))
        assertEquals("avatars/$owner/a.jpg", MediaUrls.cacheKey("https://s.example/storage/v1/object/public/avatars/$owner/a.jpg"))
        assertEquals("media/$video", MediaUrls.cacheKey("https://web.example/media/$video"))
        // A key needs a known bucket and a path of clean segments. Web URLs must hold a full media
        // path, and signed or public URLs must name a known bucket.
        for (bad in listOf("media", "other/x", "media/../x", "media//x", "ftp://s.example/media/$video",
            "https://web.example/media/$owner/x", "https://s.example/storage/v1/object/sign/other/x")) {
            assertNull(bad, MediaUrls.cacheKey(bad))
        }
        // Duplicates are dropped in first-seen order, then split into batches of at most 2, so a,
        // b, a, c gives [a, b] and [c].
        assertEquals(listOf(listOf("a", "b"), listOf("c")), MediaUrls.signBatches(listOf("a", "b", "a", "c"), 2))
    }
}
