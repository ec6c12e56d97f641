// Stand-in for the Supabase backend (not the real service), written for this app's tests and start:
// the edge functions under /functions/v1/<name> the app invokes (media-probe, delete-account,
// push-dispatch, media-gc). Bodies arrive as JSON text whatever the content type says.
package stubs.supabase

import io.ktor.server.application.ApplicationCall
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

internal object FunctionsApi {
    private const val GC_GRACE_MS = 60 * 60 * 1000L

    fun handle(si: SupabaseStandIn, call: ApplicationCall, name: String, body: ByteArray): Reply {
        val st = si.store
        val p = runCatching { Json.parseToJsonElement(body.decodeToString()) as JsonObject }.getOrElse { JsonObject(emptyMap()) }
        synchronized(st) {
            val caller = AuthApi.caller(si, call)
            st.functionCalls += RpcCall(name, caller.user?.id, p)
            return when (name) {
                "media-probe" -> probe(st, caller.user ?: throw fail(401, "unauthenticated"), p)
                "delete-account" -> deleteAccount(si, caller, p)
                "push-dispatch" -> Reply.json(200, buildJsonObject { put("sent", pushTargets(st)) })
                "media-gc" -> Reply.json(200, buildJsonObject { put("deleted", gc(st)) })
                else -> Reply(404, text = "Function not found", contentType = "text/plain")
            }
        }
    }

    /** The app reads a function error's raw body; the code word in it is what ErrorMapper finds. */
    private fun fail(status: Int, code: String) = ApiError(status, buildJsonObject { put("error", code) })

    /**
     * Checks the uploaded clip (MP4 `ftyp` box, JPEG poster), then marks it verified so posts using it
     * turn playable (state ok) and chain subscribers hear the update.
     */
    private fun probe(st: Store, u: UserRec, p: JsonObject): Reply {
        val mid = p.str("media_id") ?: throw fail(400, "invalid_input")
        val video = st.objects["media/${u.id}/$mid/video.mp4"]
        val poster = st.objects["media/${u.id}/$mid/poster.jpg"]
        if (video == null || poster == null) throw fail(400, "media_missing")
        val isMp4 = video.bytes.size >= 8 && String(video.bytes, 4, 4, Charsets.ISO_8859_1) == "ftyp"
        val isJpeg = poster.bytes.size >= 2 && poster.bytes[0] == 0xFF.toByte() && poster.bytes[1] == 0xD8.toByte()
        if (!isMp4 || !isJpeg) throw fail(422, "media_invalid")
        st.verified[mid] = video.bytes.size.toLong()
        st.posts.values.filter { it.mediaId == mid && !it.deleted }.forEach { post ->
            val meme = post.meme ?: return@forEach
            val media = meme.obj("media") ?: return@forEach
            post.meme = JsonObject(meme + ("media" to JsonObject(media + mapOf(
                "verified" to kotlinx.serialization.json.JsonPrimitive(true),
                "bytes" to kotlinx.serialization.json.JsonPrimitive(video.bytes.size.toLong()),
            ))))
            post.state = "ok"
            st.publishPost(post, "UPDATE")
        }
        return Reply.json(200, buildJsonObject { put("media_id", mid); put("verified", true) })
    }

    /**
     * Needs a password sign-in within the stand-in's re-auth window, else 403 reauth_required. Removes
     * the user's rows, storage objects, push devices and sessions.
     */
    private fun deleteAccount(si: SupabaseStandIn, caller: Caller, p: JsonObject): Reply {
        val st = si.store
        val u = caller.user ?: throw fail(401, "unauthenticated")
        if (p.str("confirm") != "DELETE") throw fail(400, "invalid_input")
        val provedAt = caller.session?.passwordAtMs
        if (provedAt == null || st.nowMs() - provedAt > si.reauthWindowSeconds * 1000) throw fail(403, "reauth_required")
        val uid = u.id
        st.chains.values.toList().forEach { c ->
            val m = c.members.remove(uid) ?: return@forEach
            c.posts.filter { it.authorId == uid }.forEach { it.deleted = true }
            if (c.isDirect || c.members.isEmpty()) {
                st.chains.remove(c.id)
                st.slugs.remove(c.slug)
                c.posts.forEach { st.posts.remove(it.id) }
            } else if (m.role == "owner" && c.members.values.none { it.role == "owner" }) {
                c.members.values.first().role = "owner"
            }
        }
        st.posts.values.filter { it.authorId == uid }.forEach { it.deleted = true }
        st.friends.removeAll { uid in it.toList() }
        st.requests.keys.removeAll { uid in it.toList() }
        st.blocks.removeAll { uid in it.toList() }
        st.events.removeAll { it.userId == uid }
        st.devices.keys.removeAll { it.first == uid }
        st.objects.keys.removeAll { it.startsWith("media/$uid/") || it.startsWith("avatars/$uid/") }
        st.dropSessions(uid)
        st.authCodes.values.removeAll { it.userId == uid }
        st.users.remove(uid)
        return Reply.json(200, buildJsonObject { put("deleted", true) })
    }

    /** How many (device, event) pushes a dispatcher would send now; no push service is wired here. */
    private fun pushTargets(st: Store): Int = st.devices.values.count { d -> st.users[d.userId]?.pushEnabled == true }

    /** Deletes media objects no live post uses, once they are older than an hour (uploads in flight stay). */
    private fun gc(st: Store): Int {
        val used = st.posts.values.filter { !it.deleted }.mapNotNull { it.meme?.obj("media") }
            .filter { it.str("bucket") == "media" }.flatMap { listOf("media/" + it.str("video_path"), "media/" + it.str("poster_path")) }.toSet()
        val now = st.nowMs()
        val gone = st.objects.filter { (k, o) -> k.startsWith("media/") && k !in used && now - o.createdMs > GC_GRACE_MS }.keys
        gone.forEach { st.objects.remove(it) }
        return gone.size
    }
}
