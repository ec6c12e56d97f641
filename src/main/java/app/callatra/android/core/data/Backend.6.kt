package app.callatra.android.core.data

import app.callatra.android.core.data.dto.ChainView
import app.callatra.android.core.data.dto.Member
import app.callatra.android.core.data.error.AppError
import app.callatra.android.core.data.error.AppException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

@Singleton
class Backend @Inject constructor(
    private val json: Json,
) {

    suspend fun leaveChain(chainId: String) {
        rpc("leave_chain") { put("p_chain_id", chainId) }
    }

    suspend fun deleteChain(chainId: String) {
        rpc("delete_chain") { put("p_chain_id", chainId) }
    }

    suspend fun members(chainId: String): List<Member> {
        val raw = rpc("get_chain_members") { put("p_chain_id", chainId) }
        return try {
            // The reply is an object that wraps the list, so it is decoded as Members and then
            // unwrapped.
            json.decodeFromString(Members.serializer(), raw).members
        } catch (e: Exception) {
            // A decode failure becomes AppError.Unknown, keeping the parser exception as cause and
            // at most 120 characters of its message; a null message shows as "decode: null".
            throw AppException(AppError.Unknown("decode: ${e.message?.take(120)}"), e)
        }
    }

    /** Adds [userIds] to the chain and returns the updated chain view. */
    suspend fun addMembers(chainId: String, userIds: List<String>): ChainView {
        val raw = rpc("add_chain_members") {
            put("p_chain_id", chainId)
            // Each id is sent as a JSON string in order; an empty list still sends an empty array.
            putJsonArray("p_user_ids") { userIds.forEach { add(JsonPrimitive(it)) } }
        }
        return try {
            json.decodeFromString(ChainView.serializer(), raw)
        } catch (e: Exception) {
            throw AppException(AppError.Unknown("decode: ${e.message?.take(120)}"), e)
        }
    }

    /** Removes [userId] from the chain; [ban] is passed on to the server as `p_ban`. */
    suspend fun removeMember(chainId: String, userId: String, ban: Boolean) {
        rpc("remove_chain_member") {
            put("p_chain_id", chainId)
            put("p_user_id", userId)
            put("p_ban", ban)
        }
    }

    suspend fun setMuted(chainId: String, muted: Boolean) {
        rpc("set_chain_muted") {
            put("p_chain_id", chainId)
            put("p_muted", muted)
        }
    }

    /** Marks the chain read up to [seq] and returns the resulting read state. */
    suspend fun markRead(chainId: String, seq: Long): ReadState {
        val raw = rpc("mark_chain_read") {
            put("p_chain_id", chainId)
            put("p_seq", seq)
        }
        // Same decode handling as members, so callers see one error type.
        return try {
            json.decodeFromString(ReadState.serializer(), raw)
        } catch (e: Exception) {
            throw AppException(AppError.Unknown("decode: ${e.message?.take(120)}"), e)
        }
    }

}
