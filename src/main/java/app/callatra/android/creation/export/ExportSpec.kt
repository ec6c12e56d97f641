/*
 * Bundles every setting for one video export: the source, the destination file, the output size
 * and the optional edits and encoder choices.
 */
package app.callatra.android.creation.export

import android.graphics.Bitmap
import android.graphics.RectF
import android.net.Uri
import java.io.File

/**
 * Being a data class, copy() can derive variants, and any field left out takes the default shown.
 */
data class ExportSpec(
    val input: Uri,
    val output: File,
    val outW: Int,
    val outH: Int,
    val crop: RectF? = null,
    val overlay: Bitmap? = null,
    val removeAudio: Boolean = false,
    val frameDropFps: Int? = null,
    val videoBitrate: Int = 3_000_000,
    /** Forces a software video encoder. */
    val softwareVideoEncoderOnly: Boolean = false,
    val muxer: MuxerChoice = MuxerChoice.IN_APP_STREAMABLE,
)
