package app.callatra.android.core.data

import app.callatra.android.core.config.McConfig
import app.callatra.android.core.data.dto.AppConfig
import app.callatra.android.core.data.dto.ChainPage
import app.callatra.android.core.data.dto.ChainView
import app.callatra.android.core.data.dto.CreatePostsInput
import app.callatra.android.core.data.dto.Friends
import app.callatra.android.core.data.dto.Me
import app.callatra.android.core.data.dto.Member
import app.callatra.android.core.data.dto.Post
import app.callatra.android.core.data.dto.PostPage
import app.callatra.android.core.data.dto.PostTarget
import app.callatra.android.core.data.dto.Profile
import app.callatra.android.core.data.dto.ProfileView
import app.callatra.android.core.data.dto.ReportInput
import app.callatra.android.core.data.error.AppError
import app.callatra.android.core.data.error.AppEvents
import app.callatra.android.core.data.error.AppException
import app.callatra.android.core.data.error.ErrorMapper
import app.callatra.android.core.data.error.userMessage
import app.callatra.android.core.data.supabase.SupabaseFactory
import app.callatra.android.core.media.MediaUrls
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.SignOutScope
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.providers.builtin.Email
import io.github.jan.supabase.auth.status.SessionStatus
import io.github.jan.supabase.functions.functions
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.storage.FileUploadResponse
import io.github.jan.supabase.storage.storage
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.time.Duration.Companion.seconds

/** Maps a thrown failure into a user-facing message. */
fun Throwable.friendly(): String = userMessage()

/**
 * Client handle. Two roles: (1) provide the configured SupabaseClient + app JSON to the
 * repositories, and (2) run every backend call through [call], which rethrows a mapped
 * [AppException] and emits the app-wide signal (ban / terms / session-expiry).
 */
@Singleton
class Backend @Inject constructor(
    factory: SupabaseFactory,
    private val json: Json,
    val config: McConfig,
    private val events: AppEvents,
) {
    /**
     * Read once at construction; if it is null, every getter below falls back instead of throwing.
     */
    private val clientOrNull: SupabaseClient? = factory.client

    /** The configured client; throws [AppError.NotConfigured] if no backend is wired. */
    val client: SupabaseClient get() = clientOrNull ?: throw AppException(AppError.NotConfigured)

    /**
     * Lets callers check for a backend without triggering NotConfigured.
     */
    val configured: Boolean get() = clientOrNull != null

    /** Live session status; emits NotAuthenticated when unconfigured. */
    val sessionStatus: Flow<SessionStatus>
        get() = clientOrNull?.auth?.sessionStatus
            ?: flowOf(SessionStatus.NotAuthenticated(isSignOut = false))

    /**
     * Null both when unconfigured and when signed out.
     */
    val userId: String? get() = clientOrNull?.auth?.currentUserOrNull()?.id
    val email: String? get() = clientOrNull?.auth?.currentUserOrNull()?.email

    /**
     * Run a backend call: rethrow a mapped [AppException] and emit the app-wide signal for
     * the cross-cutting errors (auth ban, terms re-accept, session expiry). Cancellation other
     * than a timeout is rethrown unchanged. The successful result is returned untouched.
     */
    suspend fun <T> call(block: suspend () -> T): T = try {
        // A missing backend also lands here, because the `client` getter throws inside the block.
        block()
    } catch (thrown: Throwable) {
        // A timeout is a subclass of CancellationException, so it is tested for explicitly:
        // timeouts are mapped like failures, while real coroutine cancellation must propagate
        // unchanged.
        if (thrown is CancellationException && thrown !is TimeoutCancellationException) throw thrown
        val error = ErrorMapper.map(thrown)
        when {
            // Only these three errors raise an app-wide event, and it fires before the rethrow, so
            // listeners hear it even if the caller swallows the exception.
            error is AppError.Domain && error.code == "banned" ->
                events.emit(AppEvents.Event.Banned)
            error is AppError.Domain && error.code == "terms_required" ->
                events.emit(AppEvents.Event.TermsRequired)
            error == AppError.SessionExpired ->
                events.emit(AppEvents.Event.SessionExpired)
        }
        // The original throwable is kept as the cause for diagnostics.
        throw AppException(error, thrown)
    }

    // ── Password auth ────────────────────────────────────────────────────
    suspend fun signIn(email: String, password: String) = call {
        client.auth.signInWith(Email) {
            this.email = email
            this.password = password
        }
    }

    suspend fun signUp(email: String, password: String) = call {
        val auth = client.auth
        auth.signUpWith(Email) {
            this.email = email
            this.password = password
        }
        // Sign-up can leave no session; try a sign-in to resolve one. Best-effort: any
        // failure here is ignored.
        if (client.auth.currentSessionOrNull() == null) {
            try {
                auth.signInWith(Email) { this.email = email; this.password = password }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * False rather than throwing when unconfigured.
     */
    val hasSession: Boolean get() = clientOrNull?.auth?.currentSessionOrNull() != null

    /**
     * LOCAL scope ends only this device's session; sessions elsewhere stay valid.
     */
    suspend fun signOut() = call { client.auth.signOut(SignOutScope.LOCAL) }

    suspend fun resetPasswordForEmail(email: String, redirectUrl: String) = call {
        client.auth.resetPasswordForEmail(email, redirectUrl = redirectUrl)
    }
    suspend fun exchangeCode(code: String) = call { client.auth.exchangeCodeForSession(code) }
    suspend fun updatePassword(password: String) = call { client.auth.updateUser { this.password = password } }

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

    // Friend, block and blocked-user calls: each sends an RPC request and decodes
    // the JSON reply, wrapping decode failures in an AppException.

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
        if (bucket == "media") call { client.storage.from("media").createSignedUrl(path, MediaUrls.SIGNED_URL_TTL_S.seconds) }
        else MediaUrls.publicUrl(bucket, path, config.supabaseUrl)

    /**
     * Unlike mediaUrl, this always builds the public form, even for the "media" bucket, so it
     * never returns a signed URL.
     */
    fun publicUrl(bucket: String, path: String): String = MediaUrls.publicUrl(bucket, path, config.supabaseUrl)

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

    /** Web link to a chain, `{webBaseUrl}/c/{slug}`, focused on [postId] by `?m=` when given. */
    fun shareUrl(slug: String, postId: String? = null): String {
        val base = config.webBaseUrl.trimEnd('/')
        return if (postId != null) "$base/c/$slug?m=$postId" else "$base/c/$slug"
    }

    /** Web link to a profile, `{webBaseUrl}/u/{username}`. */
    fun profileUrl(username: String): String = "${config.webBaseUrl.trimEnd('/')}/u/$username"
}
