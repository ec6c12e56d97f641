package app.callatra.android.core.send

import app.callatra.android.core.media.MediaUrls
import io.github.jan.supabase.storage.BucketApi
import io.ktor.http.ContentType
import java.io.File

/** Uploads the locally generated poster JPEG as `poster.jpg` under the clip's media path. */
internal suspend fun uploadPoster(
    bucket: BucketApi,
    uid: String,
    mediaId: String,
    poster: File,
) {
    // The whole JPEG is read into memory, which suits a small poster but not large files.
    val posterPath = MediaUrls.mediaPath(uid, mediaId, "poster.jpg")
    bucket.upload(posterPath, poster.readBytes()) {
        // With upsert off, the upload fails if poster.jpg already exists rather than overwriting
        // it.
        upsert = false
        contentType = ContentType.Image.JPEG
    }
}
