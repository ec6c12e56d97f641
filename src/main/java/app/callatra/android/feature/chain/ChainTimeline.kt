package app.callatra.android.feature.chain

import app.callatra.android.core.data.dto.Post

/** Pure rules for the chain's post window: merging pages and choosing where the pager lands. */
object ChainTimeline {

    /**
     * Merges [incoming] into [existing]: one entry per post id, the incoming copy winning (it is
     * the fresher server state), ordered by seq, oldest first.
     */
    fun merge(existing: List<Post>, incoming: List<Post>): List<Post> {
        val byId = LinkedHashMap<String, Post>()
        for (p in existing) byId[p.id] = p
        for (p in incoming) byId[p.id] = p
        return byId.values.sortedBy { it.seq }
    }

    /**
     * Index to land on at open: the focus post when the window holds it; non-members from the
     * start; members on the first post after [lastReadSeq] written by someone else, else on the
     * newest post. An empty window gives 0.
     */
    fun initialIndex(
        posts: List<Post>,
        focusPostId: String?,
        lastReadSeq: Long,
        myId: String?,
        isMember: Boolean,
    ): Int {
        if (posts.isEmpty()) return 0
        if (focusPostId != null) {
            val i = posts.indexOfFirst { it.id == focusPostId }
            if (i >= 0) return i
        }
        if (!isMember) return 0
        // The viewer's own posts are never unread to them, so they are skipped.
        val firstUnread = posts.indexOfFirst { it.seq > lastReadSeq && it.author?.id != myId }
        return if (firstUnread >= 0) firstUnread else posts.lastIndex
    }
}
