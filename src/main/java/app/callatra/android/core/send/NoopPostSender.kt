/*
 * Each send, queue or forward call records the shared FAILED state under a fresh random id and
 * returns that id as its handle. observe reads the same map, so it reports FAILED for issued,
 * unknown and discarded ids alike, and retry changes nothing.
 */
package app.callatra.android.core.send

import app.callatra.android.core.data.dto.QueueInput
import app.callatra.android.core.data.error.AppError
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

/**
 * No-op [PostSender] stub: every send is recorded as an immediate, non-retryable failure,
 * and there are never any pending posts.
 */
@Singleton
internal class NoopPostSender @Inject constructor() : PostSender {
    private val states = MutableStateFlow<Map<String, SendState>>(emptyMap())

    override suspend fun send(draftId: String?, targets: List<PostTargetSpec>): SendHandle = failed()
    override suspend fun sendQueue(input: QueueInput, targets: List<PostTargetSpec>): SendHandle = failed()
    override suspend fun forward(postId: String, targets: List<PostTargetSpec>): SendHandle = failed()
    override fun observe(sendId: String): Flow<SendState> =
        states.map { it[sendId] ?: FAILED }
    override val pendingAll: Flow<List<PendingPost>> = flowOf(emptyList())
    override fun pendingFor(chainId: String): Flow<List<PendingPost>> = flowOf(emptyList())
    override suspend fun retry(sendId: String) = Unit
    /**
     * Dropping the id only shrinks the map, and observe's fallback still yields FAILED for it.
     */
    override suspend fun discard(sendId: String) { states.value = states.value - sendId }

    private fun failed(): SendHandle {
        val id = UUID.randomUUID().toString()
        // Assigning a new map, rather than changing the old one, gives the StateFlow a new value
        // to emit to observe collectors.
        states.value = states.value + (id to FAILED)
        return SendHandle(id)
    }

    companion object {
        /**
         * One non-retryable failure is shared by every handle.
         */
        val FAILED = SendState.Failed(
            AppError.Domain("not_implemented", "NoopPostSender (stub)"),
            retryable = false,
        )
    }
}
