package app.callatra.android.core.data

import app.callatra.android.core.config.McConfig
import app.callatra.android.core.data.dto.ReportInput
import app.callatra.android.core.data.error.AppError
import app.callatra.android.core.data.error.AppException
import app.callatra.android.core.media.MediaUrls
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.storage.FileUploadResponse
import io.github.jan.supabase.storage.storage
import io.ktor.http.ContentType
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.put
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.time.Duration.Companion.seconds

/**
 * Thin facade over the Supabase SDK.
 */
@Singleton
class Backend @Inject constructor(
    val client: SupabaseClient,
    private val json: Json,
    private val config: McConfig,
) {
    /** File a report against an item (RPC `report_content`). Returns the new report id. */
    suspend fun report(input: ReportInput): String {
        // The whole ReportInput is sent as one nested JSON object under p_input, not as separate
        // parameters.
        val raw = rpc("report_content") { put("p_input", json.encodeToJsonElement(ReportInput.serializer(), input)) }
        // Only decoding failures are wrapped here: they become AppError.Unknown with the message
        // cut to 120 characters, and the original exception is kept as the cause.
        return try { json.decodeFromString(ReportResult.serializer(), raw).reportId }
            catch (e: Exception) { throw AppException(AppError.Unknown("decode: ${e.message?.take(120)}"), e) }
    }

    /** The caller's own reports (RPC `get_my_reports`). */
    suspend fun myReports(): List<MyReport> {
        val raw = rpc("get_my_reports")
        return try { json.decodeFromString(MyReports.serializer(), raw).reports }
            catch (e: Exception) { throw AppException(AppError.Unknown("decode: ${e.message?.take(120)}"), e) }
    }

    /** Pull inbox events after [afterId] (RPC `get_inbox`). */
    suspend fun inbox(afterId: Long?, limit: Int = 50): InboxPage {
        val raw = rpc("get_inbox") {
            // When afterId is null the p_after_id key is left out entirely rather than sent as a
            // JSON null.
            if (afterId != null) put("p_after_id", afterId)
            put("p_limit", limit)
        }
        return try { json.decodeFromString(InboxPage.serializer(), raw) }
            catch (e: Exception) { throw AppException(AppError.Unknown("decode: ${e.message?.take(120)}"), e) }
    }

    /** Register the push token for a device (RPC `register_push_device`). */
    suspend fun registerPushDevice(token: String, deviceId: String, version: String) {
        rpc("register_push_device") {
            put("p_token", token)
            // The platform is always sent as "android"; the caller cannot choose it.
            put("p_platform", "android")
            put("p_device_id", deviceId)
            put("p_app_version", version)
        }
    }

    /** Drop a device's push token (RPC `unregister_push_device`). */
    suspend fun unregisterPushDevice(deviceId: String) {
        rpc("unregister_push_device") { put("p_device_id", deviceId) }
    }

    /** Media-bucket upload. */
    suspend fun upload(path: String, bytes: ByteArray, mime: String): FileUploadResponse =
        call { client.storage.from("media").upload(path, bytes) { upsert = false; this.contentType = ContentType.parse(mime) } }

    /** Avatar-bucket upload. */
    suspend fun uploadAvatar(path: String, bytes: ByteArray): FileUploadResponse =
        call { client.storage.from("avatars").upload(path, bytes) { upsert = false; contentType = ContentType.Image.JPEG } }

    /**
     * Short-lived (600 s) signed URL for an object in the private media bucket,
     * or the public URL for any other bucket.
     */
    suspend fun mediaUrl(bucket: String, path: String): String =
        if (bucket == "media") call { client.storage.from("media").createSignedUrl(path, 600.seconds) }
        else MediaUrls.publicUrl(bucket, path, config.supabaseUrl)

    /**
     * Unlike mediaUrl, this always builds the public form, even for the "media" bucket, so it
     * never returns a signed URL.
     */
    fun publicUrl(bucket: String, path: String): String = MediaUrls.publicUrl(bucket, path, config.supabaseUrl)
}
