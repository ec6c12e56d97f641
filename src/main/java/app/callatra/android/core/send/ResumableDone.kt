package app.callatra.android.core.send

import io.github.jan.supabase.storage.resumable.ResumableUploadState

/** True once the resumable upload has finished. */
internal fun isUploadDone(state: ResumableUploadState): Boolean = state.isDone
