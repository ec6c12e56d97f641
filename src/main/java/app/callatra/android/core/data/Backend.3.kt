package app.callatra.android.core.data

import app.callatra.android.core.data.dto.AppConfig
import app.callatra.android.core.data.dto.Me
import app.callatra.android.core.data.error.AppError
import app.callatra.android.core.data.error.AppException
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.providers.builtin.Email
import io.github.jan.supabase.postgrest.postgrest
import javax.inject.Singleton
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Calls to the Supabase back end: sign-in, RPC requests and JSON decoding
 * of their results.
 */
@Singleton
class Backend {

    private val json: Json

    /** Signs in again with the current e-mail and the given password. */
    suspend fun reauthenticate(password: String) = call {
        // Without a stored e-mail this fails as SessionExpired before any sign-in attempt.
        val mail = email ?: throw AppException(AppError.SessionExpired)
        client.auth.signInWith(Email) {
            this.email = mail
            this.password = password
        }
    }

    // ---------- helpers RPC ----------

    private suspend fun rpc(
        name: String,
        params: JsonObjectBuilder.() -> Unit = {},
    ): String = call {
        // Without params an empty JSON object is sent.
        client.postgrest.rpc(name, buildJsonObject(params)).data
    }

    private inline fun <reified T> decode(s: String): T = try {
        json.decodeFromString<T>(s)
    } catch (e: Exception) {
        // Any decoding failure becomes Unknown, keeping the cause and cutting the message to 120
        // characters.
        throw AppException(AppError.Unknown("decode: ${e.message?.take(120)}"), e)
    }

    /**
     * Blank bodies or JSON null become null; anything else must decode to T or throws as decode
     * does.
     */
    private inline fun <reified T> decodeOrNull(s: String): T? =
        if (s.isBlank() || s == "null") null else decode<T>(s)

    // ---------- config & profil ----------

    suspend fun appConfig(): AppConfig = decode(rpc("get_app_config"))
    suspend fun checkUsername(username: String): UsernameCheck =
        decode(rpc("check_username") { put("p_username", username) })

    suspend fun me(): Me = decode(rpc("get_me"))

    suspend fun acceptTerms(version: Int): Me = decode(rpc("accept_terms") {
        put("p_version", version)
        // Age confirmation is always sent as true.
        put("p_age_confirmed", true)
    })

    suspend fun setUsername(username: String) {
        // The returned body is ignored.
        rpc("update_profile") { put("p_username", username) }
    }

}
