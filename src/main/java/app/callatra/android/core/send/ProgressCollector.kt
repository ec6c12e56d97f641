package app.callatra.android.core.send

import app.callatra.android.core.data.local.OutboxEntity
import io.github.jan.supabase.storage.resumable.ResumableUploadState

/** Publishes the resumable upload's progress for [row]. */
internal suspend fun SendWorker.reportUploadProgress(
    row: OutboxEntity,
    s: ResumableUploadState,
) {
    // The state's progress value is published unchanged, keyed by the row's sendId.
    progress(row.sendId, s.progress)
}
