/*
 * Serializable description of a media source whose fields other than kind are optional and renamed
 * to snake_case keys when encoded.
 */
package app.callatra.android.core.data.dto

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * EncodeDefault NEVER drops any field still at its null default, even if the format is set to
 * encode defaults, so in JSON SourceInput("x", startSeconds = 30) encodes as
 * {"kind":"x","start_seconds":30}.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class SourceInput(
    val kind: String,
    @EncodeDefault(EncodeDefault.Mode.NEVER) val url: String? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER) @SerialName("app_id") val appId: String? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER) @SerialName("package") val packageName: String? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER) val label: String? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER) @SerialName("start_seconds") val startSeconds: Int? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER) @SerialName("library_provider") val libraryProvider: String? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER) @SerialName("library_item_id") val libraryItemId: String? = null
)
