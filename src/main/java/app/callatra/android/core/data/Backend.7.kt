package app.callatra.android.core.data

import app.callatra.android.core.data.dto.ChainPage
import app.callatra.android.core.data.dto.CreatePostsInput
import app.callatra.android.core.data.dto.Post
import app.callatra.android.core.data.dto.PostPage
import app.callatra.android.core.data.dto.PostTarget
import app.callatra.android.core.data.error.AppError
import app.callatra.android.core.data.error.AppException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.put

@Singleton
class Backend @Inject constructor(private val json: Json) {

    suspend fun chainPage(slug: String, focusPostId: String?, limit: Int): ChainPage? {
        val raw = rpc("get_chain_page") {
            put("p_slug", slug)
            // Omitted entirely when null rather than sent as a JSON null.
            if (focusPostId != null) put("p_focus_post_id", focusPostId)
            put("p_limit", limit)
        }
        // A blank or "null" body means there is no result.
        return if (raw.isBlank() || raw == "null") null else try {
            json.decodeFromString<ChainPage?>(raw)
        } catch (e: Exception) {
            // Only the first 120 characters of the decoder message are kept; a message-less
            // exception reads "decode: null". The original exception stays attached as the cause.
            throw AppException(AppError.Unknown("decode: " + e.message?.take(120)), e)
        }
    }


    suspend fun chainPosts(slug: String, beforeSeq: Long? = null, afterSeq: Long? = null, limit: Int = 30): PostPage? {
        val raw = rpc("get_chain_posts") {
            put("p_slug", slug)
            // Either bound, both, or neither may be sent; each is omitted when null.
            if (beforeSeq != null) put("p_before_seq", beforeSeq)
            if (afterSeq != null) put("p_after_seq", afterSeq)
            put("p_limit", limit)
        }
        return if (raw.isBlank() || raw == "null") null else try {
            json.decodeFromString<PostPage?>(raw)
        } catch (e: Exception) {
            throw AppException(AppError.Unknown("decode: " + e.message?.take(120)), e)
        }
    }

    /**
     * Fetches up to 100 posts with only the lower bound set, never before-seq.
     */
    suspend fun postsAfter(slug: String, afterSeq: Long): PostPage? = chainPosts(slug, afterSeq = afterSeq, limit = 100)

    suspend fun post(slug: String, postId: String): Post? {
        val raw = rpc("get_post") { put("p_slug", slug); put("p_post_id", postId) }
        return if (raw.isBlank() || raw == "null") null else try {
            json.decodeFromString<Post?>(raw)
        } catch (e: Exception) {
            throw AppException(AppError.Unknown("decode: " + e.message?.take(120)), e)
        }
    }

    suspend fun createPosts(input: CreatePostsInput): List<Post> {
        // Encoded to a JsonElement so the input nests as a JSON object under p_input rather than
        // as a quoted string.
        val el = json.encodeToJsonElement(CreatePostsInput.serializer(), input)
        val raw = rpc("create_posts") { put("p_input", el) }
        val created = if (raw.isBlank() || raw == "null") null else try {
            json.decodeFromString<CreatedPosts>(raw)
        } catch (e: Exception) {
            throw AppException(AppError.Unknown("decode: " + e.message?.take(120)), e)
        }
        // A blank or "null" body yields an empty list, so callers never see null here.
        return created?.posts ?: emptyList()
    }

    suspend fun forwardPost(postId: String, targets: List<PostTarget>): List<Post> {
        val el = json.encodeToJsonElement(ListSerializer(PostTarget.serializer()), targets)
        val raw = rpc("forward_post") { put("p_post_id", postId); put("p_targets", el) }
        val created = if (raw.isBlank() || raw == "null") null else try {
            json.decodeFromString<CreatedPosts>(raw)
        } catch (e: Exception) {
            throw AppException(AppError.Unknown("decode: " + e.message?.take(120)), e)
        }
        return created?.posts ?: emptyList()
    }

}
