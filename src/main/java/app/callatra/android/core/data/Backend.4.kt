package app.callatra.android.core.data

import app.callatra.android.core.data.dto.ChainView
import app.callatra.android.core.data.dto.Me
import app.callatra.android.core.data.dto.ProfileView
import app.callatra.android.core.data.error.AppError
import app.callatra.android.core.data.error.AppException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.put
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class Backend @Inject constructor(
    private val json: Json,
) {
    /**
     * Partial update via the `update_profile` RPC: only the provided fields are sent;
     * `clearAvatar` removes the avatar. Returns the decoded `Me`.
     */
    suspend fun updateProfile(
        username: String? = null,
        displayName: String? = null,
        avatarPath: String? = null,
        clearAvatar: Boolean = false,
        pushEnabled: Boolean? = null,
    ): Me {
        // Null arguments add no key, so only the given fields go into the request.
        val out = rpc("update_profile") {
            username?.let { put("p_username", it) }
            displayName?.let { put("p_display_name", it) }
            avatarPath?.let { put("p_avatar_path", it) }
            // `p_clear_avatar` is added only when true. A false value is never sent.
            if (clearAvatar) put("p_clear_avatar", true)
            pushEnabled?.let { put("p_push_enabled", it) }
        }
        // Decode failures become `AppError.Unknown`, with the message cut to 120 characters and
        // the original exception kept as the cause.
        return try { json.decodeFromString(Me.serializer(), out) }
        catch (e: Exception) { throw AppException(AppError.Unknown("decode: ${e.message?.take(120)}"), e) }
    }

    /** Fetches a profile via `get_profile`; null when the reply is blank or `null`. */
    suspend fun profile(username: String?): ProfileView? {
        // The nullable `put` always sends `p_username`, as JSON null when `username` is null,
        // unlike `updateProfile`, which leaves null fields out.
        val out = rpc("get_profile") { put("p_username", username) }
        // A blank or literal `null` reply means no profile and returns before decoding, so an
        // empty body never reaches the decoder.
        if (out.isBlank() || out == "null") return null
        return try { json.decodeFromString(ProfileView.serializer().nullable, out) }
        catch (e: Exception) { throw AppException(AppError.Unknown("decode: ${e.message?.take(120)}"), e) }
    }

    /** Searches users via `search_users`, asking for at most 20 results. */
    suspend fun searchUsers(query: String): List<ProfileView> {
        val out = rpc("search_users") {
            put("p_query", query)
            put("p_limit", 20)
        }
        return try { json.decodeFromString(UserSearch.serializer(), out).users }
        catch (e: Exception) { throw AppException(AppError.Unknown("decode: ${e.message?.take(120)}"), e) }
    }

    /** Fetches the user's chains via `get_my_chains`, paginated by `before` and `limit`. */
    suspend fun myChains(before: String? = null, limit: Int = 50): MyChains {
        val out = rpc("get_my_chains") {
            // With no `before` cursor the key is left out, which asks for the first page.
            before?.let { put("p_before", it) }
            put("p_limit", limit)
        }
        return try { json.decodeFromString(MyChains.serializer(), out) }
        catch (e: Exception) { throw AppException(AppError.Unknown("decode: ${e.message?.take(120)}"), e) }
    }

    /** Fetches a chain by id via `get_chain_by_id`; null when missing. */
    suspend fun chainById(id: String): ChainView? {
        val out = rpc("get_chain_by_id") { put("p_chain_id", id) }
        // A blank or `null` reply returns null here without decoding.
        if (out.isBlank() || out == "null") return null
        return try { json.decodeFromString(ChainView.serializer().nullable, out) }
        catch (e: Exception) { throw AppException(AppError.Unknown("decode: ${e.message?.take(120)}"), e) }
    }

    /** Fetches a chain by slug via `get_chain`; null when missing. */
    suspend fun chain(slug: String): ChainView? {
        val out = rpc("get_chain") { put("p_slug", slug) }
        if (out.isBlank() || out == "null") return null
        return try { json.decodeFromString(ChainView.serializer().nullable, out) }
        catch (e: Exception) { throw AppException(AppError.Unknown("decode: ${e.message?.take(120)}"), e) }
    }
}
