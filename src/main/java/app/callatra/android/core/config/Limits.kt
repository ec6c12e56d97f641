package app.callatra.android.core.config

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject

/**
 * Client-side limit mirror. Every value here is a ceiling the client may
 * apply for fast validation. [withOverrides] overlays server-provided values
 * on top of these defaults.
 */
@Serializable
data class Limits(
    @SerialName("caption_max") val captionMax: Int = 120,
    @SerialName("title_max") val titleMax: Int = 80,
    @SerialName("note_max") val noteMax: Int = 280,
    @SerialName("queue_items_max") val queueItemsMax: Int = 25,
    @SerialName("queue_item_note_max") val queueItemNoteMax: Int = 140,
    @SerialName("chain_members_max") val chainMembersMax: Int = 64,
    @SerialName("send_targets_max") val sendTargetsMax: Int = 10,
    @SerialName("display_name_max") val displayNameMax: Int = 40,
    @SerialName("username_min") val usernameMin: Int = 3,
    @SerialName("username_max") val usernameMax: Int = 20,
    @SerialName("report_details_max") val reportDetailsMax: Int = 1000,
    @SerialName("url_max") val urlMax: Int = 2048,
    @SerialName("video_max_bytes") val videoMaxBytes: Int = 25 * 1_048_576,
    @SerialName("video_max_ms") val videoMaxMs: Int = 30_000,
    /** Allows up to 500 ms of overshoot over [videoMaxMs]. */
    @SerialName("video_max_ms_tolerance") val videoMaxMsTolerance: Int = 30_500,
    @SerialName("video_min_ms") val videoMinMs: Int = 300,
    @SerialName("poster_max_bytes") val posterMaxBytes: Int = 1_048_576,
    @SerialName("avatar_max_bytes") val avatarMaxBytes: Int = 2_097_152,
    /** Baseline capture/recompress frame size. */
    @SerialName("video_short_side_max") val videoShortSideMax: Int = 720,
    @SerialName("video_long_side_max") val videoLongSideMax: Int = 1680,
    /** Long side used for publishing uploads. */
    @SerialName("web_upload_long_side_max") val webUploadLongSideMax: Int = 1920,
    /** Maximum length of a raw in-app recording. */
    @SerialName("capture_raw_max_ms") val captureRawMaxMs: Int = 60_000,
    /** Import lane ceilings. */
    @SerialName("import_max_bytes") val importMaxBytes: Int = 512 * 1_048_576,
    @SerialName("import_max_ms") val importMaxMs: Int = 600_000,
    /** Minimum free space required for capture. */
    @SerialName("capture_min_free_bytes") val captureMinFreeBytes: Int = 100 * 1_048_576,
    @SerialName("poster_target_bytes") val posterTargetBytes: Int = 300 * 1024,
    @SerialName("avatar_side_px") val avatarSidePx: Int = 512,
    /** Recompress target bitrates. */
    @SerialName("export_video_bitrate") val exportVideoBitrate: Int = 3_000_000,
    @SerialName("export_audio_bitrate") val exportAudioBitrate: Int = 128_000,
    /** Daily upload budget ceilings. */
    @SerialName("upload_daily_bytes") val uploadDailyBytes: Int = 300 * 1_048_576,
    @SerialName("upload_daily_objects") val uploadDailyObjects: Int = 60,
) {
    /**
     * Returns a copy with server values overlaid for the keys this client
     * knows about; absent or out-of-range values keep the local value.
     */
    fun withOverrides(server: Map<String, Long>): Limits {
        // The mirror's keys are the @SerialName strings, so server keys must match those names,
        // such as "caption_max".
        val mirror = json.encodeToJsonElement(serializer(), this).jsonObject
        val overlaid = buildMap<String, JsonElement> {
            // Only keys the client already has are visited, so extra server keys are dropped.
            for ((key, value) in mirror) {
                val override = server[key]
                // Zero, negative values and anything above Int.MAX_VALUE keep the local value. For
                // example, caption_max = 0 leaves 120, and 3_000_000_000 leaves the default
                // instead of overflowing.
                put(key, if (override != null && override in 1L..Int.MAX_VALUE.toLong()) JsonPrimitive(override) else value)
            }
        }
        // Each key is overlaid on its own. The result is a new instance and this one is left
        // unchanged.
        return json.decodeFromJsonElement(serializer(), JsonObject(overlaid))
    }

    companion object {
        val DEFAULT = Limits()
        /**
         * encodeDefaults must stay true: without it, fields still at their default values are left
         * out of the mirror, and their server overrides would be silently ignored.
         */
        private val json = Json { encodeDefaults = true }
    }
}
