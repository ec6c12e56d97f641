package app.callatra.android.core.send

import app.callatra.android.core.data.error.AppError
import app.callatra.android.core.data.local.OutboxEntity
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

/** Maps a stored outbox row to its [SendState]. `postIds` is only decoded
 *  for the sent state; unreadable JSON yields an empty list. */
internal fun OutboxEntity.toState(): SendState = when (state) {
    "sent" -> SendState.Sent(
        postIds = runCatching { Json.decodeFromString(ListSerializer(String.serializer()), postIdsJson) }
            .getOrDefault(emptyList()),
        shareUrl = shareUrl,
    )
    "posting" -> SendState.Posting
    "queued" -> SendState.Queued
    "waiting" -> SendState.WaitingForNetwork
    "uploading" -> SendState.Uploading(progress)
    else -> SendState.Failed(
        error = when (errorCode) {
            // Any state string not matched above lands in Failed. A missing error code maps to
            // Unknown, and any code other than "offline" becomes a Domain error.
            null -> AppError.Unknown()
            "offline" -> AppError.Offline
            else -> AppError.Domain(errorCode)
        },
        retryable = retryable,
    )
}
