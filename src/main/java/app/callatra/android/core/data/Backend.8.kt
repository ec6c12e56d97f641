package app.callatra.android.core.data

import app.callatra.android.core.data.dto.Friends
import app.callatra.android.core.data.dto.Profile
import app.callatra.android.core.data.dto.ProfileView
import app.callatra.android.core.data.error.AppError
import app.callatra.android.core.data.error.AppException
import javax.inject.Singleton
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.put

// Friend, block and blocked-user calls: each sends an RPC request and decodes
// the JSON reply, wrapping decode failures in an AppException.
@Singleton
class Backend {
    /**
     * ignoreUnknownKeys lets replies carry fields the DTOs lack without failing the decode.
     */
    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }

    /**
     * The reply text is dropped, so any reply body counts as success here.
     */
    suspend fun deletePost(postId: String) {
        rpc("delete_post") { put("p_post_id", postId) }
    }

    suspend fun friends(): Friends {
        val text = rpc("get_friends")
        // Only decoding sits inside the try, so errors thrown by rpc itself propagate unwrapped
        // rather than becoming AppError.Unknown.
        return try { json.decodeFromString(Friends.serializer(), text) } catch (e: Exception) {
            // The message is cut to its first 120 characters, and a null message yields "decode:
            // null"; the original exception stays attached as the cause.
            throw AppException(AppError.Unknown("decode: ${e.message?.take(120)}"), e)
        }
    }

    suspend fun sendFriendRequest(userId: String): ProfileView {
        val text = rpc("send_friend_request") { put("p_user_id", userId) }
        return try { json.decodeFromString(ProfileView.serializer(), text) } catch (e: Exception) {
            throw AppException(AppError.Unknown("decode: ${e.message?.take(120)}"), e)
        }
    }

    suspend fun respondFriendRequest(userId: String, accept: Boolean): ProfileView {
        val text = rpc("respond_friend_request") {
            put("p_user_id", userId); put("p_accept", accept)
        }
        return try { json.decodeFromString(ProfileView.serializer(), text) } catch (e: Exception) {
            throw AppException(AppError.Unknown("decode: ${e.message?.take(120)}"), e)
        }
    }

    suspend fun removeFriend(userId: String): ProfileView {
        val text = rpc("remove_friend") { put("p_user_id", userId) }
        return try { json.decodeFromString(ProfileView.serializer(), text) } catch (e: Exception) {
            throw AppException(AppError.Unknown("decode: ${e.message?.take(120)}"), e)
        }
    }

    suspend fun block(userId: String): ProfileView {
        val text = rpc("block_user") { put("p_user_id", userId) }
        return try { json.decodeFromString(ProfileView.serializer(), text) } catch (e: Exception) {
            throw AppException(AppError.Unknown("decode: ${e.message?.take(120)}"), e)
        }
    }

    suspend fun unblock(userId: String): ProfileView {
        val text = rpc("unblock_user") { put("p_user_id", userId) }
        return try { json.decodeFromString(ProfileView.serializer(), text) } catch (e: Exception) {
            throw AppException(AppError.Unknown("decode: ${e.message?.take(120)}"), e)
        }
    }

    suspend fun blockedUsers(): List<Profile> {
        val text = rpc("get_blocked_users")
        // The reply is an object wrapping the list, and only its users field is returned.
        return try { json.decodeFromString(UserList.serializer(), text).users } catch (e: Exception) {
            throw AppException(AppError.Unknown("decode: ${e.message?.take(120)}"), e)
        }
    }

}
