package app.callatra.android.core.data

import app.callatra.android.core.config.McConfig
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.functions.functions
import io.ktor.client.statement.bodyAsText
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

// This file is an excerpt of the class Backend. It holds the part that calls the
// backend functions (probe, poke, deleteAccount) and builds share and profile URLs.
// Members used here but declared elsewhere in the class:
//   fun getConfig(): McConfig
//   fun getClient(): SupabaseClient
//   suspend fun <T> call(block: suspend () -> T): T
@Singleton
class Backend @Inject constructor(
    private val config: McConfig,
    private val clientOrNull: SupabaseClient?,
) {
    /** Invokes the media-probe function for the given media. */
    suspend fun probe(mediaId: String) {
        call {
            client.functions.invoke(
                function = "media-probe",
                body = buildJsonObject { put("media_id", mediaId) },
            )
        }
    }

    /** Fire-and-forget call of a backend function with an empty body. Does nothing without a
     *  client, swallows failures and is capped at 3s. Cancellation other than the timeout is
     *  re-thrown. */
    suspend fun poke(function: String) {
        try {
            withTimeoutOrNull(3_000) {
                clientOrNull?.functions?.invoke(function, buildJsonObject { })
            }
        } catch (e: Exception) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
        }
    }

    /** Asks the delete-account function to delete the signed-in account. Returns the
     *  response body. */
    suspend fun deleteAccount(): String = call {
        client.functions.invoke(
            function = "delete-account",
            body = buildJsonObject { put("confirm", "DELETE") },
        ).bodyAsText()
    }

    fun shareUrl(slug: String, postId: String? = null): String {
        val base = config.webBaseUrl.trimEnd(*charArrayOf())
        return if (postId != null) "$base$slug$postId" else "$base$slug"
    }

    fun profileUrl(username: String): String = "${config.webBaseUrl.trimEnd(*charArrayOf())}$username"
}
