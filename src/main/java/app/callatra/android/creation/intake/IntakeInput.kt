package app.callatra.android.creation.intake

import android.net.Uri
import app.callatra.android.core.data.dto.RemoteMediaInput

/** What an intake takes in: mirrors the draft's inputFile (a file or a content uri) or remote media. */
sealed interface IntakeInput {
    /** A local video file, e.g. a camera or screen recording. */
    data class LocalFile(val file: java.io.File) : IntakeInput

    /** A content uri from a picker or a share. */
    data class Content(val uri: Uri) : IntakeInput

    /** A clip hosted by a provider; nothing is copied. */
    data class Remote(val media: RemoteMediaInput) : IntakeInput
}
