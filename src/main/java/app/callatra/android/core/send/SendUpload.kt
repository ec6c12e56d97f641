package app.callatra.android.core.send

import app.callatra.android.core.data.local.OutboxEntity
import io.github.jan.supabase.storage.BucketApi
import io.github.jan.supabase.storage.createOrContinueUpload
import io.github.jan.supabase.storage.uploadAsFlow
import io.ktor.http.ContentType
import java.io.File

/**
 * Uploads the encoded clip to [path]. When [useTus] the bytes stream via Supabase's resumable (TUS)
 * protocol, otherwise as a single plain upload. Both paths publish progress via [progress].
 */
internal suspend fun SendWorker.uploadVideo(
    useTus: Boolean,
    bucket: BucketApi,
    path: String,
    video: File,
    row: OutboxEntity,
) {
    if (useTus) {
        val up =
            bucket.resumable.createOrContinueUpload(path, video) {
                // With upsert off, an existing object at this path makes the upload fail instead
                // of being replaced.
                upsert = false
                contentType = ContentType.Video.MP4
            }
        uploadResumable(up, row)
    } else {
        bucket
            .uploadAsFlow(path, video.readBytes()) {
                upsert = false
                contentType = ContentType.Video.MP4
            }.collect { s -> reportPlainProgress(row, s) }
    }
}
