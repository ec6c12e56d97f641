// Stand-in for the Supabase backend (not the real service), written for this app's tests and start:
// the in-memory rows and the JSON views the app's DTOs decode.
package stubs.supabase

import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.UUID
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

internal class UserRec(val id: String, var email: String, var password: String, val createdAt: String) {
    var username = ""
    var displayName = ""
    var avatarPath: String? = null
    var termsVersion: Int? = null
    var termsAcceptedAt: String? = null
    var ageConfirmed = false
    var banned = false
    var pushEnabled = true
    var lastSignInAt: String? = null
    /** Null while the address waits for its confirmation link. */
    var confirmedAt: String? = createdAt
    var updatedAt = createdAt
}

/** A GoTrue session; [passwordAtMs] is when its user last proved the password (delete-account rule). */
internal class SessionRec(val id: String, val userId: String, val passwordAtMs: Long?)

internal class ChainRec(
    val id: String, var slug: String, var title: String, var visibility: String, var replyPolicy: String,
    val isDirect: Boolean, val createdBy: String?, val createdAt: String,
) {
    var lastSeq = 0L
    var lastPostAt: String? = null
    val bans = mutableSetOf<String>()
    val members = LinkedHashMap<String, MemberRec>()
    val posts = ArrayList<PostRec>()
}

internal class MemberRec(val userId: String, var role: String, val joinedAt: String) {
    var lastReadSeq = 0L
    var muted = false
}

internal class PostRec(
    val id: String, val chainId: String, val seq: Long, val kind: String, var state: String,
    val authorId: String, val parentId: String?, val forwardedFrom: String?, val createdAt: String,
    var meme: JsonObject?, val queue: JsonObject?, val mediaId: String?,
) {
    var deleted = false
}

internal class EventRec(
    val id: Long, val userId: String, val type: String, val actorId: String?,
    val chainId: String?, val postId: String?, val createdAt: String,
)

internal class ObjectRec(val id: String, val bytes: ByteArray, val contentType: String, val createdMs: Long)

internal class DeviceRec(val userId: String, val deviceId: String, val token: String, val platform: String, val appVersion: String?)

internal class ReportRec(
    val id: String, val reporterId: String, val targetType: String, val postId: String?,
    val reportedUserId: String?, val chainId: String?, val reason: String, val details: String?, val createdAt: String,
)

/** A resumable (TUS) upload in progress; the object lands in storage once all [length] bytes arrived. */
internal class TusUpload(val key: String, val ownerId: String, val length: Long, val contentType: String, val upsert: Boolean) {
    val data = java.io.ByteArrayOutputStream()
}

internal class LibraryRec(val id: String, val width: Int, val height: Int, val durationMs: Long, val hasAudio: Boolean, val bytes: Long)

internal class GiphyClip(val id: String, val mp4Url: String, val width: Int, val height: Int, val rating: String)

/** Pending password-recovery code: exchanged once with the PKCE verifier matching [challenge]. */
internal class AuthCode(val userId: String, val challenge: String?, val method: String?, val createdMs: Long)

/** All rows; every access holds the monitor of this object. */
internal class Store(private val si: SupabaseStandIn) {
    /**
     * Rows are kept only in these in-memory maps and lists for as long as the process runs,
     * whereas Supabase keeps them in Postgres tables.
     */
    val users = LinkedHashMap<String, UserRec>()
    val sessions = HashMap<String, SessionRec>()
    val refreshTokens = HashMap<String, String>()
    val chains = LinkedHashMap<String, ChainRec>()
    val slugs = HashMap<String, String>()
    val posts = HashMap<String, PostRec>()
    val friends = HashSet<Pair<String, String>>()
    val requests = LinkedHashMap<Pair<String, String>, String>()
    val blocks = LinkedHashSet<Pair<String, String>>()
    val events = ArrayList<EventRec>()
    var nextEventId = 1L
    val objects = HashMap<String, ObjectRec>()
    val verified = HashMap<String, Long>()
    val devices = LinkedHashMap<Pair<String, String>, DeviceRec>()
    val reports = ArrayList<ReportRec>()
    val library = HashMap<String, LibraryRec>()
    val giphy = LinkedHashMap<String, GiphyClip>()
    val authCodes = HashMap<String, AuthCode>()
    val tusUploads = HashMap<String, TusUpload>()
    val mails = ArrayList<Mail>()
    val rpcCalls = ArrayList<RpcCall>()
    val functionCalls = ArrayList<RpcCall>()
    private var lastMs = 0L
    private var seeded = false

    /** Strictly increasing clock, so timestamps used as cursors never tie. */
    fun nowMs(): Long {
        lastMs = maxOf(System.currentTimeMillis(), lastMs + 1)
        return lastMs
    }

    fun now(): String = iso(nowMs())

    fun uuid(): String = UUID.randomUUID().toString()

    /** Forgets [userId]'s sessions and their refresh tokens. */
    fun dropSessions(userId: String) {
        val gone = sessions.values.filter { it.userId == userId }.map { it.id }.toSet()
        sessions.keys.removeAll(gone)
        refreshTokens.values.removeAll { it in gone }
    }

    /** One GIPHY clip served from the public library bucket, so remote media resolves out of the box. */
    fun seed(): Unit = synchronized(this) {
        if (seeded) return@synchronized
        seeded = true
        objects["library/giphy/standin-clip.mp4"] = ObjectRec(uuid(), SAMPLE_MP4, "video/mp4", nowMs())
        giphy["standinclip1"] = GiphyClip("standinclip1", "/storage/v1/object/public/library/giphy/standin-clip.mp4", 480, 270, "g")
    }

    fun addLibraryItem(id: String, video: ByteArray, poster: ByteArray, width: Int, height: Int, durationMs: Long, hasAudio: Boolean) {
        objects["library/$id/video.mp4"] = ObjectRec(uuid(), video, "video/mp4", nowMs())
        objects["library/$id/poster.jpg"] = ObjectRec(uuid(), poster, "image/jpeg", nowMs())
        library[id] = LibraryRec(id, width, height, durationMs, hasAudio, video.size.toLong())
    }

    // ── relations ──────────────────────────────────────────────────────────

    fun pair(a: String, b: String) = if (a < b) a to b else b to a
    fun areFriends(a: String, b: String) = pair(a, b) in friends
    fun blocked(blocker: String, target: String) = (blocker to target) in blocks
    fun blockedEither(a: String, b: String) = blocked(a, b) || blocked(b, a)

    fun member(c: ChainRec, uid: String?): MemberRec? = uid?.let { c.members[it] }
    fun canView(c: ChainRec, uid: String?) = c.visibility == "link" || member(c, uid) != null
    fun chainBySlug(slug: String?): ChainRec? = slug?.let { slugs[it] }?.let { chains[it] }

    /** Posts of [c] that [uid] sees, ascending by seq: not deleted, not by someone the viewer blocked. */
    fun visiblePosts(c: ChainRec, uid: String?): List<PostRec> =
        c.posts.filter { !it.deleted && (uid == null || !blocked(uid, it.authorId)) }

    fun unread(c: ChainRec, m: MemberRec): Int =
        c.posts.count { !it.deleted && it.seq > m.lastReadSeq && it.authorId != m.userId && !blocked(m.userId, it.authorId) }

    fun newSlug(): String {
        while (true) {
            val s = (1..12).map { SLUG_CHARS.random() }.joinToString("")
            if (s !in slugs) return s
        }
    }

    fun addEvent(userId: String, type: String, actorId: String?, chainId: String? = null, postId: String? = null) {
        if (userId == actorId || userId !in users) return
        val e = EventRec(nextEventId++, userId, type, actorId, chainId, postId, now())
        events += e
        si.realtime.publish("inbox:$userId", "inbox_events", "INSERT", buildJsonObject {
            put("id", e.id); put("user_id", userId); put("type", type); put("created_at", e.createdAt)
        }, null)
    }

    fun publishPost(p: PostRec, type: String) {
        val rec = buildJsonObject {
            put("id", p.id); put("chain_id", p.chainId); put("seq", p.seq); put("author_id", p.authorId)
            put("kind", p.kind); put("state", if (p.deleted) "removed" else p.state); put("created_at", p.createdAt)
        }
        si.realtime.publish("chain:${p.chainId}", "posts", type, rec, if (type == "UPDATE") buildJsonObject { put("id", p.id) } else null)
    }

    // ── JSON views (keys exactly as the app's DTOs decode them) ───────────

    fun profile(u: UserRec): JsonObject = buildJsonObject {
        put("id", u.id); put("username", u.username); put("display_name", u.displayName); put("avatar_path", u.avatarPath)
    }

    fun profileOrNull(id: String?): JsonElement = id?.let { users[it] }?.let { profile(it) } ?: JsonNull

    fun friendship(me: String, other: String): String = when {
        areFriends(me, other) -> "friends"
        (other to me) in requests -> "pending_in"
        (me to other) in requests -> "pending_out"
        else -> "none"
    }

    fun profileView(viewer: String?, u: UserRec): JsonObject = buildJsonObject {
        put("profile", profile(u))
        if (viewer == null) put("relation", JsonNull) else put("relation", buildJsonObject {
            put("is_me", viewer == u.id); put("friendship", friendship(viewer, u.id)); put("blocked_by_me", blocked(viewer, u.id))
        })
    }

    fun me(u: UserRec): JsonObject = buildJsonObject {
        put("profile", profile(u))
        put("username_set", u.username.isNotEmpty())
        put("terms_version", u.termsVersion)
        put("terms_accepted_at", u.termsAcceptedAt)
        put("age_confirmed", u.ageConfirmed)
        put("required_terms_version", si.requiredTermsVersion)
        put("needs_onboarding", u.username.isEmpty() || u.termsVersion != si.requiredTermsVersion || !u.ageConfirmed)
        put("is_banned", u.banned)
        put("is_admin", false)
        put("push_enabled", u.pushEnabled)
        put("unread_total", chains.values.sumOf { c -> c.members[u.id]?.let { unread(c, it) } ?: 0 })
        put("pending_friend_requests", requests.keys.count { it.second == u.id })
    }

    fun canPost(c: ChainRec, uid: String?): Boolean {
        if (uid == null) return false
        val u = users[uid] ?: return false
        if (u.banned) return false
        if (member(c, uid) != null) {
            if (!c.isDirect) return true
            val other = c.members.keys.firstOrNull { it != uid } ?: return false
            return areFriends(uid, other) && !blockedEither(uid, other)
        }
        return c.visibility == "link" && c.replyPolicy == "anyone" && uid !in c.bans
    }

    fun chainView(c: ChainRec, uid: String?): JsonObject {
        val m = member(c, uid)
        val visible = visiblePosts(c, uid)
        return buildJsonObject {
            put("chain", buildJsonObject {
                put("id", c.id); put("slug", c.slug); put("title", c.title); put("visibility", c.visibility)
                put("reply_policy", c.replyPolicy); put("is_direct", c.isDirect); put("created_by", c.createdBy)
                put("member_count", c.members.size); put("post_count", c.posts.count { !it.deleted })
                put("last_seq", c.lastSeq); put("last_post_at", c.lastPostAt); put("created_at", c.createdAt)
            })
            put("viewer", buildJsonObject {
                put("is_authenticated", uid != null); put("is_member", m != null); put("role", m?.role)
                put("can_post", canPost(c, uid)); put("muted", m?.muted ?: false)
                put("last_read_seq", m?.lastReadSeq ?: 0L); put("unread_count", m?.let { unread(c, it) } ?: 0)
            })
            put("members_preview", buildJsonArray { c.members.keys.take(5).mapNotNull { users[it] }.forEach { add(profile(it)) } })
            put("last_post", visible.lastOrNull()?.let { preview(it) } ?: JsonNull)
        }
    }

    fun preview(p: PostRec): JsonObject = buildJsonObject {
        put("id", p.id); put("seq", p.seq); put("kind", p.kind); put("state", p.state)
        put("author", profileOrNull(p.authorId))
        val media = p.meme?.get("media") as? JsonObject
        if (media != null && media.str("kind") == "hosted") put("poster", buildJsonObject {
            put("bucket", media.str("bucket")); put("path", media.str("poster_path"))
        }) else put("poster", JsonNull)
        put("text", p.meme?.str("caption_top") ?: p.meme?.str("caption_bottom") ?: p.queue?.str("title"))
        put("created_at", p.createdAt)
    }

    fun post(p: PostRec, uid: String?): JsonObject {
        val c = chains[p.chainId]
        return buildJsonObject {
            put("id", p.id); put("chain_id", p.chainId); put("seq", p.seq); put("kind", p.kind); put("state", p.state)
            put("author", profileOrNull(p.authorId)); put("parent_id", p.parentId)
            put("parent", p.parentId?.let { posts[it] }?.takeIf { !it.deleted }?.let { preview(it) } ?: JsonNull)
            put("forwarded_from", p.forwardedFrom); put("created_at", p.createdAt)
            put("meme", p.meme ?: JsonNull); put("queue", p.queue ?: JsonNull)
            put("viewer", buildJsonObject {
                put("is_author", uid == p.authorId)
                put("can_delete", uid != null && (uid == p.authorId || c?.members?.get(uid)?.role == "owner"))
            })
        }
    }

    fun event(e: EventRec): JsonObject = buildJsonObject {
        put("id", e.id); put("type", e.type); put("actor", profileOrNull(e.actorId))
        val c = e.chainId?.let { chains[it] }
        put("chain", c?.let { buildJsonObject { put("id", it.id); put("slug", it.slug); put("title", it.title); put("is_direct", it.isDirect) } } ?: JsonNull)
        put("post", e.postId?.let { posts[it] }?.takeIf { !it.deleted }?.let { preview(it) } ?: JsonNull)
        put("dmca_notice_id", null as String?)
        put("created_at", e.createdAt)
    }

    companion object {
        private const val SLUG_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789"
        private val ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC)

        fun iso(ms: Long): String = ISO.format(Instant.ofEpochMilli(ms))

        /** A minimal MP4 header (ftyp box) so the seeded clip passes as MP4. */
        val SAMPLE_MP4: ByteArray = byteArrayOf(0, 0, 0, 24) + "ftypisom".toByteArray() + byteArrayOf(0, 0, 2, 0) +
            "isomiso2".toByteArray()
    }
}

// ── JSON reading helpers; absent and null mean the same for every optional field ──

internal fun JsonObject.str(k: String): String? = (this[k] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.content
internal fun JsonObject.long(k: String): Long? = str(k)?.toDoubleOrNull()?.toLong()
internal fun JsonObject.int(k: String): Int? = long(k)?.toInt()
internal fun JsonObject.bool(k: String): Boolean? = str(k)?.toBooleanStrictOrNull()
internal fun JsonObject.obj(k: String): JsonObject? = this[k] as? JsonObject
internal fun JsonObject.arr(k: String): JsonArray? = this[k] as? JsonArray
