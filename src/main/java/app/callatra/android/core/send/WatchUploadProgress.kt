package app.callatra.android.core.send

import app.callatra.android.core.data.local.OutboxEntity
import io.github.jan.supabase.storage.resumable.ResumableUpload

/** Collects the resumable upload's state flow, reporting each emission via [reportUploadProgress]. */
internal suspend fun SendWorker.watchUploadProgress(
    up: ResumableUpload,
    row: OutboxEntity,
) {
    // A state flow never completes, so this collects until the caller cancels it.
    up.stateFlow.collect { s -> reportUploadProgress(row, s) }
}
