package app.callatra.android.core.send

import io.github.jan.supabase.storage.resumable.ResumableUpload
import io.github.jan.supabase.storage.resumable.ResumableUploadState
import kotlinx.coroutines.flow.first

/** Suspends until the resumable upload reaches a terminal state. */
internal suspend fun awaitUploadDone(up: ResumableUpload): ResumableUploadState =
    up.stateFlow.first { isUploadDone(it) }
