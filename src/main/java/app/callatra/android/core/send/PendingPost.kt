package app.callatra.android.core.send

/** One pending send. */
data class PendingPost(
    val sendId: String,
    val chainId: String,
    val postId: String,
    val draftId: String?,
    val state: SendState,
    val createdAt: Long
)
