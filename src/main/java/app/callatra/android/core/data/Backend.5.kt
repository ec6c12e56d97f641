package app.callatra.android.core.data

import app.callatra.android.core.data.dto.ChainView
import app.callatra.android.core.data.error.AppError
import app.callatra.android.core.data.error.AppException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class Backend @Inject constructor(
    private val json: Json,
) {
    suspend fun createChain(
        title: String,
        visibility: String,
        memberIds: List<String> = emptyList(),
        replyPolicy: String? = null,
        /** Optional id sent with the new chain; omitted when null. */
        id: String? = null,
    ): ChainView {
        val res = rpc("create_chain") {
            // Unlike the other calls, create_chain takes all of its fields inside one "p_input"
            // object rather than as top-level "p_" parameters.
            putJsonObject("p_input") {
                if (id != null) put("id", id)
                put("title", title)
                put("visibility", visibility)
                if (replyPolicy != null) put("reply_policy", replyPolicy)
                // member_ids is always sent, even as an empty array when there are no members,
                // while id and reply_policy are left out when null.
                putJsonArray("member_ids") { memberIds.forEach { add(JsonPrimitive(it)) } }
            }
        }
        return try { json.decodeFromString<ChainView>(res) } catch (e: Exception) {
            // A body that fails to decode becomes AppError.Unknown. The message is cut to 120
            // characters, and the original exception is kept as the cause.
            throw AppException(AppError.Unknown("decode: ${e.message?.take(120)}"), e)
        }
    }

    /** Create a chain with the "link" visibility. */
    suspend fun createLinkChain(title: String): ChainView {
        // This sends no members and no reply_policy.
        return createChain(title, "link")
    }

    /** Open or create the direct chain between the caller and [userId]. */
    suspend fun directChain(userId: String): ChainView {
        val res = rpc("get_or_create_direct_chain") { put("p_user_id", userId) }
        return try { json.decodeFromString<ChainView>(res) } catch (e: Exception) {
            throw AppException(AppError.Unknown("decode: ${e.message?.take(120)}"), e)
        }
    }

    /** Update a chain's settings; only the non-null fields are sent. */
    suspend fun updateChain(
        chainId: String,
        title: String? = null,
        visibility: String? = null,
        replyPolicy: String? = null,
    ): ChainView {
        val res = rpc("update_chain") {
            put("p_chain_id", chainId)
            if (title != null) put("p_title", title)
            if (visibility != null) put("p_visibility", visibility)
            if (replyPolicy != null) put("p_reply_policy", replyPolicy)
        }
        return try { json.decodeFromString<ChainView>(res) } catch (e: Exception) {
            throw AppException(AppError.Unknown("decode: ${e.message?.take(120)}"), e)
        }
    }

    /** Rotate the invite slug of a link chain. */
    suspend fun rotateSlug(chainId: String): ChainView {
        val res = rpc("rotate_chain_slug") { put("p_chain_id", chainId) }
        return try { json.decodeFromString<ChainView>(res) } catch (e: Exception) {
            throw AppException(AppError.Unknown("decode: ${e.message?.take(120)}"), e)
        }
    }

    // ── invite-link join ────────────────────────────────────────────────
    suspend fun joinChain(slug: String): ChainView? {
        val res = rpc("join_chain") { put("p_slug", slug) }
        // A blank or literal "null" body means no chain was resolved.
        if (res.isBlank() || res == "null") return null
        // The type is decoded as nullable because the body can still describe no chain after the
        // blank and "null" checks above.
        return try { json.decodeFromString<ChainView?>(res) } catch (e: Exception) {
            throw AppException(AppError.Unknown("decode: ${e.message?.take(120)}"), e)
        }
    }
}
