/*
 * Unit-checks ChainTimeline on hand-built posts: merge, which combines two post lists, and
 * initialIndex, which picks the page the pager opens on.
 */
package app.callatra.android.feature.chain

import app.callatra.android.core.data.dto.Post
import app.callatra.android.core.data.dto.PostViewer
import app.callatra.android.core.data.dto.Profile
import org.junit.Assert.assertEquals
import org.junit.Test

/** The post window's rules: merging pages and where the pager lands. */
class ChainTimelineTest {
    /**
     * The id is "p" plus the seq. Both viewer flags are true only when the author is "me".
     */
    private fun post(seq: Long, author: String = "bob", state: String = "ok") = Post(
        "p$seq", "c", seq, "meme", state, Profile(author, author, "", null), null, null, null, "2026-01-01T00:00:00Z",
        null, null, PostViewer(author == "me", author == "me"),
    )

    @Test
    fun mergeKeepsOneFreshCopyPerPostInSeqOrder() {
        // Seq 3 appears in both lists and the second list's copy wins; the result is sorted by
        // seq.
        val merged = ChainTimeline.merge(listOf(post(3), post(1)), listOf(post(2), post(3, state = "removed")))
        assertEquals(listOf(1L, 2L, 3L), merged.map { it.seq })
        assertEquals("removed", merged.last().state)
    }

    @Test
    fun initialIndexPrefersFocusThenFirstUnreadByOthersThenTheNewest() {
        val posts = listOf(post(1), post(2, author = "me"), post(3), post(4))
        fun at(focus: String? = null, read: Long = 0, member: Boolean = true) = ChainTimeline.initialIndex(posts, focus, read, "me", member)
        assertEquals(3, at(focus = "p4", read = 0))
        // An unknown focus is ignored, and a non-member opens at index 0 even with everything
        // read.
        assertEquals(0, at(focus = "gone", read = 4, member = false))
        assertEquals(0, at(read = 0))
        // The viewer's own post is never their first unread.
        assertEquals(2, at(read = 1))
        // Everything is read, so the pager opens on the newest post, index 3.
        assertEquals(3, at(read = 4))
        // An empty list gives index 0, whatever the focus.
        assertEquals(0, ChainTimeline.initialIndex(emptyList(), "p1", 0, "me", true))
    }
}
