package app.callatra.android.feature.chain

import app.callatra.android.core.data.dto.Post
import app.callatra.android.core.send.PendingPost

/** A real posted entry, or one still being posted (optimistic). */
sealed interface ChainItem {
    /**
     * Used as item identity; both variants take it from a post id, never a list position.
     */
    val key: String
    data class Real(val post: Post) : ChainItem { override val key get() = post.id }
    /**
     * Still in the on-phone send queue. [posterFile] is the on-phone poster
     * file path when there is one, else null.
     */
    data class Pending(val pending: PendingPost, val posterFile: String?) : ChainItem {
        override val key get() = pending.postId
    }
}
