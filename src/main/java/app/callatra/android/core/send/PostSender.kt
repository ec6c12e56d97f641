package app.callatra.android.core.send

import app.callatra.android.core.data.dto.QueueInput
import kotlinx.coroutines.flow.Flow

/**
 * Each send is addressed by its sendId in observe, retry and discard; draftId may be null, as in
 * PendingPost.
 */
interface PostSender {
    /** Queue a send of a draft into [targets]. */
    suspend fun send(draftId: String?, targets: List<PostTargetSpec>): SendHandle

    /** Queue a send of [input] into [targets]. */
    suspend fun sendQueue(input: QueueInput, targets: List<PostTargetSpec>): SendHandle

    /** Queue a forward of an existing post into [targets]. */
    suspend fun forward(postId: String, targets: List<PostTargetSpec>): SendHandle

    /** Observe the state of one send. */
    fun observe(sendId: String): Flow<SendState>

    /** Live pending posts for a chain. */
    fun pendingFor(chainId: String): Flow<List<PendingPost>>

    /** Live pending posts across all chains. */
    val pendingAll: Flow<List<PendingPost>>

    /** Retry one send. */
    suspend fun retry(sendId: String)

    /** Discard one send. */
    suspend fun discard(sendId: String)
}
