/*
 * Turns a plain upload's byte counts into a fraction for the outbox row's send.
 */
package app.callatra.android.core.send

import app.callatra.android.core.data.local.OutboxEntity
import io.github.jan.supabase.storage.UploadStatus

/** Publishes plain-upload progress as a fraction (0..1) for [row]. */
internal suspend fun SendWorker.reportPlainProgress(
    row: OutboxEntity,
    s: UploadStatus,
) {
    // Skips other statuses and a zero length, so it never divides by zero.
    if (s is UploadStatus.Progress && s.contentLength > 0) {
        // For example, 250 of 1000 bytes reports 0.25.
        progress(row.sendId, s.totalBytesSend.toFloat() / s.contentLength)
    }
}
