package app.callatra.android.core.send

import app.callatra.android.core.data.local.OutboxEntity
import io.github.jan.supabase.storage.resumable.ResumableUpload
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

/**
 * Runs the resumable upload to completion, observing progress concurrently and aborting (via
 * [withTimeout]) if it does not finish within ten minutes.
 */
internal suspend fun SendWorker.uploadResumable(
    up: ResumableUpload,
    row: OutboxEntity,
) {
    coroutineScope {
        // The watcher is launched before the upload starts so it sees states from the beginning.
        val progressJob = launch { watchUploadProgress(up, row) }
        try {
            up.startOrResumeUploading()
            // 600_000 ms is ten minutes; a timeout throws out of coroutineScope.
            withTimeout(600_000L) { awaitUploadDone(up) }
        } finally {
            // The collector never ends by itself, so coroutineScope would not return without this
            // cancel.
            progressJob.cancel()
        }
    }
}
