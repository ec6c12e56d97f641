package app.callatra.android.core.draft

import kotlinx.serialization.Serializable

/**
 * Probed properties of a media file.
 */
@Serializable
data class MediaProbe(
    val durationMs: Long,

    val width: Int,
    val height: Int,
    val rotationDegrees: Int,
    val displayWidth: Int,
    val displayHeight: Int,

    val videoMime: String?,
    val frameRate: Float?,
    val isHdr: Boolean,

    val hasAudio: Boolean,
    val audioMime: String?,
    val audioSampleRate: Int?,

    val sizeBytes: Long,

    /** Whether the file could be decoded. */
    val decodable: Boolean,
)
