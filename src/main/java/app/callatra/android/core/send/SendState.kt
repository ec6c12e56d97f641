package app.callatra.android.core.send

import app.callatra.android.core.data.error.AppError

/**
 * Sealed, so an exhaustive when must handle all six states.
 */
sealed interface SendState {
    /** Waiting on connectivity. */
    data object WaitingForNetwork : SendState

    data class Uploading(val fraction: Float) : SendState
    /**
     * Data objects are singletons whose toString is just the name.
     */
    data object Posting : SendState
    data object Queued : SendState

    /** Success: the created posts and an optional share URL. */
    data class Sent(val posts: List<String>, val shareUrl: String?) : SendState

    /** Failure with its [error] and whether it can be retried. */
    data class Failed(val error: AppError, val retryable: Boolean) : SendState
}
