package app.callatra.android.core.data.realtime

/** A change to a post. */
sealed interface PostChange {
    /**
     * postId may be null. Only the id is carried, not post contents.
     */
    data class Inserted(val postId: String?) : PostChange
    data class Updated(val postId: String?) : PostChange
}
