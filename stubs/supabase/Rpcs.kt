// Stand-in for the Supabase backend (not the real service), written for this app's tests and start:
// the 40 PostgREST RPCs under /rest/v1/rpc/<name>, with the parameter names the app sends and the JSON
// its DTOs decode. Domain errors come back as PostgREST errors whose message is one of the app's codes.
package stubs.supabase

import io.ktor.server.application.ApplicationCall
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Answers each POST to a named RPC by taking the first path segment as the function name and the
 * body as a JSON object of parameters, then running the matching branch of Calls against the
 * shared Store and returning its result as a 200 JSON reply. The caller lookup, the call-log entry
 * and the handler all run inside one lock on the Store, so calls never interleave and each call
 * sees every write made by the calls before it. Handlers refuse a call by throwing the errors
 * built by domain, which ends the call before any reply is built. The post path checks every
 * target before it writes anything, so a refused target leaves no posts behind. An unknown name
 * ends in a 404 PostgREST error instead of reaching a handler.
 */
internal object Rpcs {
    fun handle(si: SupabaseStandIn, call: ApplicationCall, path: List<String>, body: ByteArray): Reply {
        val name = path.firstOrNull() ?: ""
        val params = if (body.isEmpty()) JsonObject(emptyMap()) else
            runCatching { Json.parseToJsonElement(body.decodeToString()) as JsonObject }.getOrElse { throw domain("invalid_input") }
        val st = si.store
        // Holding the Store's lock for the whole call makes calls run strictly one at a time,
        // unlike a Postgres backend, where concurrent calls run in separate transactions.
        synchronized(st) {
            // A late unregister after account deletion still carries the gone user's token: tolerate it.
            val caller = AuthApi.caller(si, call, allowGoneUser = name == "unregister_push_device")
            // The call is recorded before its handler runs, so calls that then fail with a domain
            // error still show up in rpcCalls; the real service keeps no such per-call log.
            st.rpcCalls += RpcCall(name, caller.user?.id, params)
            val out = Calls(si, st, caller.user, params).run(name)
            return Reply.json(200, out)
        }
    }
}

private val USERNAME = Regex("^[a-z0-9_]{3,20}$")
private val RESERVED = setOf(
    "admin", "administrator", "root", "support", "help", "system", "moderator", "mod", "staff",
    "api", "www", "settings", "null", "undefined", "anonymous", "official",
)

private val LIMITS = mapOf(
    "caption_max" to 120, "title_max" to 80, "note_max" to 280, "queue_items_max" to 25, "queue_item_note_max" to 140,
    "chain_members_max" to 64, "send_targets_max" to 10, "display_name_max" to 40, "username_min" to 3,
    "username_max" to 20, "report_details_max" to 1000, "url_max" to 2048, "video_max_bytes" to 26214400,
    "video_max_ms" to 30000, "video_max_ms_tolerance" to 30500, "video_min_ms" to 300,
    "poster_max_bytes" to 1048576, "avatar_max_bytes" to 2097152,
)

/** One RPC call: [me] is the signed-in user or null, [p] the JSON parameters. */
private class Calls(val si: SupabaseStandIn, val st: Store, val me: UserRec?, val p: JsonObject) {

    fun run(name: String): JsonElement = when (name) {
        "get_app_config" -> buildJsonObject {
            put("contract_version", 1); put("required_terms_version", si.requiredTermsVersion)
            put("email_mode", "smtp"); put("anon_report_mode", "signed_in")
            put("limits", buildJsonObject { LIMITS.forEach { (k, v) -> put(k, v) } })
        }
        "check_username" -> {
            val problem = usernameProblem(p.str("p_username") ?: "")
            buildJsonObject { put("available", problem == null); put("reason", problem) }
        }
        "get_me" -> st.me(auth())
        "accept_terms" -> acceptTerms()
        "update_profile" -> updateProfile()
        "get_profile" -> getProfile()
        "search_users" -> searchUsers()
        "get_my_chains" -> myChains()
        "get_chain_by_id" -> p.str("p_chain_id")?.let { st.chains[it] }.viewOrNull()
        "get_chain" -> st.chainBySlug(p.str("p_slug")).viewOrNull()
        "create_chain" -> createChain()
        "get_or_create_direct_chain" -> {
            val u = agreed()
            val other = st.users[req("p_user_id")] ?: throw domain("not_found")
            if (other.id == u.id) throw domain("invalid_input")
            checkFriend(u, other.id)
            st.chainView(directChain(u, other), u.id)
        }
        "update_chain" -> updateChain()
        "rotate_chain_slug" -> {
            val (u, c) = owned()
            st.slugs.remove(c.slug)
            c.slug = st.newSlug()
            st.slugs[c.slug] = c.id
            st.chainView(c, u.id)
        }
        "join_chain" -> joinChain()
        "leave_chain" -> leaveChain()
        "delete_chain" -> {
            val (_, c) = owned()
            deleteChain(c)
            JsonNull
        }
        "get_chain_members" -> {
            val u = auth()
            val c = chain(req("p_chain_id"))
            if (st.member(c, u.id) == null && c.visibility != "link") throw domain("forbidden")
            buildJsonObject {
                put("members", buildJsonArray {
                    c.members.values.forEach { m ->
                        val mu = st.users[m.userId] ?: return@forEach
                        add(buildJsonObject {
                            put("profile", st.profile(mu)); put("role", m.role); put("joined_at", m.joinedAt); put("last_read_seq", m.lastReadSeq)
                        })
                    }
                })
            }
        }
        "add_chain_members" -> addMembers()
        "remove_chain_member" -> {
            val (u, c) = owned()
            val target = req("p_user_id")
            if (target == u.id) throw domain("invalid_input")
            c.members.remove(target)
            if (p.bool("p_ban") == true) c.bans += target
            JsonNull
        }
        "set_chain_muted" -> {
            val u = auth()
            val m = st.member(chain(req("p_chain_id")), u.id) ?: throw domain("forbidden")
            m.muted = p.bool("p_muted") ?: throw domain("invalid_input")
            JsonNull
        }
        "mark_chain_read" -> {
            val u = auth()
            val c = chain(req("p_chain_id"))
            val m = st.member(c, u.id) ?: throw domain("forbidden")
            m.lastReadSeq = maxOf(m.lastReadSeq, minOf(p.long("p_seq") ?: 0L, c.lastSeq))
            buildJsonObject { put("last_read_seq", m.lastReadSeq); put("unread_count", st.unread(c, m)) }
        }
        "get_chain_page" -> chainPage()
        "get_chain_posts" -> chainPosts()
        "get_post" -> {
            val c = st.chainBySlug(p.str("p_slug"))?.takeIf { st.canView(it, me?.id) }
            val post = p.str("p_post_id")?.let { st.posts[it] }
            if (c == null || post == null || post.chainId != c.id || post.deleted || (me != null && st.blocked(me.id, post.authorId))) JsonNull
            else st.post(post, me?.id)
        }
        "create_posts" -> createPosts()
        "forward_post" -> forwardPost()
        "delete_post" -> {
            val u = auth()
            val post = st.posts[req("p_post_id")] ?: throw domain("not_found")
            val c = st.chains[post.chainId] ?: throw domain("not_found")
            if (post.authorId != u.id && st.member(c, u.id)?.role != "owner") throw domain("forbidden")
            if (!post.deleted) {
                post.deleted = true
                st.publishPost(post, "UPDATE")
            }
            JsonNull
        }
        "get_friends" -> {
            val u = auth()
            fun req(from: String, created: String) = buildJsonObject { put("profile", st.profile(st.users[from]!!)); put("created_at", created) }
            buildJsonObject {
                put("friends", buildJsonArray {
                    st.friends.filter { u.id in it.toList() }.mapNotNull { st.users[if (it.first == u.id) it.second else it.first] }
                        .sortedBy { it.username }.forEach { add(st.profile(it)) }
                })
                put("incoming", buildJsonArray { st.requests.filter { it.key.second == u.id && it.key.first in st.users }.forEach { add(req(it.key.first, it.value)) } })
                put("outgoing", buildJsonArray { st.requests.filter { it.key.first == u.id && it.key.second in st.users }.forEach { add(req(it.key.second, it.value)) } })
            }
        }
        "send_friend_request" -> {
            val u = agreed()
            val t = target(u)
            if (st.blockedEither(u.id, t.id)) throw domain("blocked")
            when {
                st.areFriends(u.id, t.id) || (u.id to t.id) in st.requests -> Unit
                st.requests.remove(t.id to u.id) != null -> {
                    st.friends += st.pair(u.id, t.id)
                    st.addEvent(t.id, "friend_accepted", u.id)
                }
                else -> {
                    st.requests[u.id to t.id] = st.now()
                    st.addEvent(t.id, "friend_request", u.id)
                }
            }
            st.profileView(u.id, t)
        }
        "respond_friend_request" -> {
            val u = auth()
            val t = target(u)
            st.requests.remove(t.id to u.id) ?: throw domain("not_found")
            if (p.bool("p_accept") == true) {
                st.friends += st.pair(u.id, t.id)
                st.addEvent(t.id, "friend_accepted", u.id)
            }
            st.profileView(u.id, t)
        }
        "remove_friend" -> {
            val u = auth()
            val t = target(u)
            unfriend(u.id, t.id)
            st.profileView(u.id, t)
        }
        "block_user" -> {
            val u = auth()
            val t = target(u)
            st.blocks += u.id to t.id
            unfriend(u.id, t.id)
            st.profileView(u.id, t)
        }
        "unblock_user" -> {
            val u = auth()
            val t = target(u)
            st.blocks -= u.id to t.id
            st.profileView(u.id, t)
        }
        "get_blocked_users" -> {
            val u = auth()
            buildJsonObject {
                put("users", buildJsonArray { st.blocks.filter { it.first == u.id }.mapNotNull { st.users[it.second] }.forEach { add(st.profile(it)) } })
            }
        }
        "report_content" -> report()
        "get_my_reports" -> {
            val u = auth()
            buildJsonObject {
                put("reports", buildJsonArray {
                    st.reports.filter { it.reporterId == u.id }.forEach { r ->
                        add(buildJsonObject {
                            put("id", r.id); put("target_type", r.targetType); put("reason", r.reason)
                            put("status", "open"); put("created_at", r.createdAt)
                        })
                    }
                })
            }
        }
        "get_inbox" -> {
            val u = auth()
            val limit = (p.int("p_limit") ?: 50).coerceIn(1, 200)
            val after = p.long("p_after_id")
            val mine = st.events.filter { it.userId == u.id }
            // Without a cursor the newest page is the baseline (the client stores its max id).
            val (page, more) = if (after == null) mine.takeLast(limit) to false
            else mine.filter { it.id > after }.let { it.take(limit) to (it.size > limit) }
            buildJsonObject { put("events", buildJsonArray { page.forEach { add(st.event(it)) } }); put("has_more", more) }
        }
        "register_push_device" -> {
            val u = auth()
            val device = req("p_device_id")
            st.devices.keys.removeAll { it.second == device && it.first != u.id }
            st.devices[u.id to device] = DeviceRec(u.id, device, req("p_token"), p.str("p_platform") ?: "android", p.str("p_app_version"))
            JsonNull
        }
        "unregister_push_device" -> {
            me?.let { u -> st.devices.remove(u.id to (p.str("p_device_id") ?: "")) }
            JsonNull
        }
        else -> throw ApiError(404, buildJsonObject {
            put("code", "PGRST202"); put("message", "Could not find the function public.$name in the schema cache")
            put("details", null as String?); put("hint", null as String?)
        })
    }

    // ── guards ─────────────────────────────────────────────────────────────

    fun auth(): UserRec = me ?: throw domain("unauthenticated")

    fun active(): UserRec = auth().also { if (it.banned) throw domain("banned") }

    /** Content-creating calls need accepted terms (onboarding calls don't). */
    fun agreed(): UserRec = active().also { if (it.termsVersion != si.requiredTermsVersion) throw domain("terms_required") }

    fun req(k: String): String = p.str(k) ?: throw domain("invalid_input", k)

    fun chain(id: String): ChainRec = st.chains[id] ?: throw domain("not_found")

    fun owned(): Pair<UserRec, ChainRec> {
        val u = auth()
        val c = chain(req("p_chain_id"))
        if (st.member(c, u.id)?.role != "owner") throw domain("forbidden")
        return u to c
    }

    fun target(u: UserRec): UserRec {
        val t = st.users[req("p_user_id")] ?: throw domain("not_found")
        if (t.id == u.id) throw domain("invalid_input")
        return t
    }

    fun checkFriend(u: UserRec, other: String) {
        if (st.blockedEither(u.id, other)) throw domain("blocked")
        if (!st.areFriends(u.id, other)) throw domain("not_friends")
    }

    fun ChainRec?.viewOrNull(): JsonElement =
        this?.takeIf { st.canView(it, me?.id) }?.let { st.chainView(it, me?.id) } ?: JsonNull

    fun usernameProblem(name: String): String? = when {
        !USERNAME.matches(name) -> "username_invalid"
        name in RESERVED -> "username_reserved"
        st.users.values.any { it.username == name && it.id != me?.id } -> "username_taken"
        else -> null
    }

    fun unfriend(a: String, b: String) {
        st.friends -= st.pair(a, b)
        st.requests.remove(a to b)
        st.requests.remove(b to a)
    }

    // ── profile ────────────────────────────────────────────────────────────

    fun acceptTerms(): JsonElement {
        val u = auth()
        if (p.int("p_version") != si.requiredTermsVersion || p.bool("p_age_confirmed") != true) throw domain("invalid_input")
        u.termsVersion = si.requiredTermsVersion
        u.termsAcceptedAt = st.now()
        u.ageConfirmed = true
        return st.me(u)
    }

    fun updateProfile(): JsonElement {
        val u = active()
        p.str("p_username")?.let { name ->
            if (name != u.username) usernameProblem(name)?.let { throw domain(it) }
        }
        val display = p.str("p_display_name")?.trim()
        if (display != null && display.length > 40) throw domain("invalid_input", "display_name")
        val avatar = p.str("p_avatar_path")?.removePrefix("avatars/")
        if (avatar != null) {
            if (!avatar.startsWith("${u.id}/")) throw domain("forbidden")
            if ("avatars/$avatar" !in st.objects) throw domain("media_missing")
        }
        p.str("p_username")?.let { u.username = it }
        display?.let { u.displayName = it }
        avatar?.let { u.avatarPath = it }
        if (p.bool("p_clear_avatar") == true) u.avatarPath = null
        p.bool("p_push_enabled")?.let { u.pushEnabled = it }
        u.updatedAt = st.now()
        return st.me(u)
    }

    fun getProfile(): JsonElement {
        val name = p.str("p_username") ?: return JsonNull
        val u = st.users.values.firstOrNull { it.username.isNotEmpty() && it.username == name.lowercase() }
        return u?.let { st.profileView(me?.id, it) } ?: JsonNull
    }

    fun searchUsers(): JsonElement {
        val u = auth()
        val q = (p.str("p_query") ?: "").trim().lowercase()
        val limit = (p.int("p_limit") ?: 20).coerceIn(1, 50)
        val hits = if (q.isEmpty()) emptyList() else st.users.values.filter {
            it.id != u.id && it.username.isNotEmpty() && !st.blockedEither(u.id, it.id) &&
                (q in it.username || q in it.displayName.lowercase())
        }.take(limit)
        return buildJsonObject { put("users", buildJsonArray { hits.forEach { add(st.profileView(u.id, it)) } }) }
    }

    // ── chains ─────────────────────────────────────────────────────────────

    fun myChains(): JsonElement {
        val u = auth()
        val limit = (p.int("p_limit") ?: 50).coerceIn(1, 200)
        val before = p.str("p_before")
        val all = st.chains.values.filter { u.id in it.members }
            .map { it to (it.lastPostAt ?: it.createdAt) }
            .sortedByDescending { it.second }
            .filter { before == null || it.second < before }
        return buildJsonObject {
            put("chains", buildJsonArray { all.take(limit).forEach { add(st.chainView(it.first, u.id)) } })
            put("has_more", all.size > limit)
        }
    }

    fun createChain(): JsonElement {
        val u = agreed()
        val inp = p.obj("p_input") ?: throw domain("invalid_input")
        val visibility = inp.str("visibility")
        if (visibility != "link" && visibility != "private") throw domain("invalid_input", "visibility")
        val policy = inp.str("reply_policy") ?: if (visibility == "link") "anyone" else "members"
        if (policy != "anyone" && policy != "members") throw domain("invalid_input", "reply_policy")
        val title = (inp.str("title") ?: "").trim()
        if (title.length > 80) throw domain("limit_exceeded", "title")
        val memberIds = (inp.arr("member_ids") ?: JsonArray(emptyList())).map { (it as JsonPrimitive).content }.distinct() - u.id
        val id = inp.str("id")
        if (id != null && id in st.chains) throw domain("conflict")
        memberIds.forEach { if (it !in st.users) throw domain("not_found"); checkFriend(u, it) }
        if (memberIds.size + 1 > 64) throw domain("limit_exceeded", "members")
        val now = st.now()
        val c = ChainRec(id ?: st.uuid(), st.newSlug(), title, visibility, policy, false, u.id, now)
        st.chains[c.id] = c
        st.slugs[c.slug] = c.id
        c.members[u.id] = MemberRec(u.id, "owner", now)
        memberIds.forEach {
            c.members[it] = MemberRec(it, "member", now)
            st.addEvent(it, "chain_added", u.id, c.id)
        }
        return st.chainView(c, u.id)
    }

    /** The one direct chain of a friend pair, made on first use. */
    fun directChain(u: UserRec, other: UserRec): ChainRec {
        st.chains.values.firstOrNull { it.isDirect && it.members.keys == setOf(u.id, other.id) }?.let { return it }
        val now = st.now()
        val c = ChainRec(st.uuid(), st.newSlug(), "", "private", "members", true, u.id, now)
        st.chains[c.id] = c
        st.slugs[c.slug] = c.id
        c.members[u.id] = MemberRec(u.id, "member", now)
        c.members[other.id] = MemberRec(other.id, "member", now)
        return c
    }

    fun updateChain(): JsonElement {
        val (u, c) = owned()
        if (c.isDirect) throw domain("forbidden")
        val title = p.str("p_title")?.trim()
        if (title != null && title.length > 80) throw domain("limit_exceeded", "title")
        val vis = p.str("p_visibility")
        if (vis != null && vis != "link" && vis != "private") throw domain("invalid_input", "visibility")
        val policy = p.str("p_reply_policy")
        if (policy != null && policy != "anyone" && policy != "members") throw domain("invalid_input", "reply_policy")
        title?.let { c.title = it }
        policy?.let { c.replyPolicy = it }
        if (vis != null && vis != c.visibility) {
            c.visibility = vis
            if (vis == "link") c.members.keys.forEach { st.addEvent(it, "chain_visibility", u.id, c.id) }
        }
        return st.chainView(c, u.id)
    }

    fun joinChain(): JsonElement {
        val u = agreed()
        val c = st.chainBySlug(p.str("p_slug")) ?: return JsonNull
        if (st.member(c, u.id) == null) {
            if (c.isDirect || c.visibility != "link" || u.id in c.bans) throw domain("forbidden")
            if (c.createdBy != null && st.blockedEither(c.createdBy, u.id)) throw domain("blocked")
            c.members[u.id] = MemberRec(u.id, "member", st.now())
        }
        return st.chainView(c, u.id)
    }

    fun leaveChain(): JsonElement {
        val u = auth()
        val c = chain(req("p_chain_id"))
        val m = c.members.remove(u.id) ?: return JsonNull
        if (m.role == "owner" && c.members.values.none { it.role == "owner" }) c.members.values.firstOrNull()?.role = "owner"
        return JsonNull
    }

    fun deleteChain(c: ChainRec) {
        st.chains.remove(c.id)
        st.slugs.remove(c.slug)
        c.posts.forEach { it.deleted = true; st.posts.remove(it.id) }
    }

    fun addMembers(): JsonElement {
        val u = agreed()
        val c = chain(req("p_chain_id"))
        if (st.member(c, u.id) == null || c.isDirect) throw domain("forbidden")
        val ids = (p.arr("p_user_ids") ?: JsonArray(emptyList())).map { (it as JsonPrimitive).content }.distinct()
            .filter { it !in c.members }
        ids.forEach { if (it !in st.users) throw domain("not_found"); checkFriend(u, it) }
        if (c.members.size + ids.size > 64) throw domain("limit_exceeded", "members")
        ids.forEach {
            c.bans -= it
            c.members[it] = MemberRec(it, "member", st.now())
            st.addEvent(it, "chain_added", u.id, c.id)
        }
        return st.chainView(c, u.id)
    }

    // ── posts ──────────────────────────────────────────────────────────────

    fun chainPage(): JsonElement {
        val c = st.chainBySlug(p.str("p_slug"))?.takeIf { st.canView(it, me?.id) } ?: return JsonNull
        val all = st.visiblePosts(c, me?.id)
        val limit = (p.int("p_limit") ?: 30).coerceIn(1, 200)
        val focus = p.str("p_focus_post_id")?.let { id -> all.firstOrNull { it.id == id } }
        val end: Int
        val start: Int
        if (focus == null) {
            end = all.size
            start = maxOf(0, end - limit)
        } else {
            val idx = all.indexOf(focus)
            val s = maxOf(0, idx - limit / 2)
            end = minOf(all.size, s + limit)
            start = maxOf(0, end - limit)
        }
        return buildJsonObject {
            put("chain_view", st.chainView(c, me?.id))
            put("posts", buildJsonArray { all.subList(start, end).forEach { add(st.post(it, me?.id)) } })
            put("has_more_before", start > 0)
            put("has_more_after", end < all.size)
            put("focus_post", focus?.let { st.post(it, me?.id) } ?: JsonNull)
        }
    }

    fun chainPosts(): JsonElement {
        val c = st.chainBySlug(p.str("p_slug"))?.takeIf { st.canView(it, me?.id) } ?: return JsonNull
        val limit = (p.int("p_limit") ?: 30).coerceIn(1, 200)
        val before = p.long("p_before_seq")
        val after = p.long("p_after_seq")
        val all = st.visiblePosts(c, me?.id).filter { (before == null || it.seq < before) && (after == null || it.seq > after) }
        val page = if (after != null) all.take(limit) else all.takeLast(limit)
        return buildJsonObject {
            put("posts", buildJsonArray { page.forEach { add(st.post(it, me?.id)) } })
            put("has_more", all.size > limit)
        }
    }

    /** Built content of a new post: kind, meme/queue JSON, hosted media id and initial state. */
    class Content(val kind: String, val meme: JsonObject?, val queue: JsonObject?, val mediaId: String?, val state: String)

    fun content(u: UserRec, c: JsonObject): Content = when (c.str("kind")) {
        "meme" -> memeContent(u, c)
        "queue" -> queueContent(c)
        else -> throw domain("invalid_input", "kind")
    }

    fun memeContent(u: UserRec, c: JsonObject): Content {
        val top = c.str("caption_top")?.takeIf { it.isNotBlank() }
        val bottom = c.str("caption_bottom")?.takeIf { it.isNotBlank() }
        if ((top?.length ?: 0) > 120 || (bottom?.length ?: 0) > 120) throw domain("limit_exceeded", "caption")
        val m = c.obj("media") ?: throw domain("invalid_input", "media")
        var mediaId: String? = null
        var state = "ok"
        val media = when (m.str("kind")) {
            "hosted" -> {
                val mid = m.str("media_id") ?: throw domain("invalid_input", "media_id")
                val base = "${u.id}/$mid"
                val video = st.objects["media/$base/video.mp4"]
                if (video == null || "media/$base/poster.jpg" !in st.objects) throw domain("media_missing")
                val dur = m.long("duration_ms") ?: throw domain("invalid_input", "duration_ms")
                if (dur < 300 || dur > 30500 || video.bytes.size > 26214400) throw domain("media_invalid")
                mediaId = mid
                val ok = mid in st.verified
                if (!ok) state = "processing"
                buildJsonObject {
                    put("kind", "hosted"); put("bucket", "media"); put("media_id", mid); put("library_item_id", null as String?)
                    put("video_path", "$base/video.mp4"); put("poster_path", "$base/poster.jpg"); put("duration_ms", dur)
                    put("width", m.int("width") ?: 0); put("height", m.int("height") ?: 0); put("has_audio", m.bool("has_audio") ?: false)
                    put("bytes", video.bytes.size.toLong()); put("verified", ok)
                }
            }
            "remote" -> buildJsonObject {
                put("kind", "remote"); put("provider", m.str("provider") ?: throw domain("invalid_input", "provider"))
                put("provider_item_id", m.str("provider_item_id") ?: throw domain("invalid_input", "provider_item_id"))
                put("page_url", m.str("page_url")); put("width", m.int("width")); put("height", m.int("height"))
            }
            "library_ref" -> {
                val item = m.str("library_item_id")?.let { st.library[it] } ?: throw domain("not_found")
                buildJsonObject {
                    put("kind", "hosted"); put("bucket", "library"); put("media_id", null as String?); put("library_item_id", item.id)
                    put("video_path", "${item.id}/video.mp4"); put("poster_path", "${item.id}/poster.jpg")
                    put("duration_ms", item.durationMs); put("width", item.width); put("height", item.height)
                    put("has_audio", item.hasAudio); put("bytes", item.bytes); put("verified", true)
                }
            }
            else -> throw domain("invalid_input", "media")
        }
        val s = c.obj("source") ?: throw domain("invalid_input", "source")
        val source = buildJsonObject {
            put("kind", s.str("kind") ?: "unknown")
            listOf("url", "app_id", "package", "label", "library_provider", "library_item_id").forEach { put(it, s.str(it)) }
            put("start_seconds", s.int("start_seconds"))
        }
        val meme = buildJsonObject {
            put("media", media); put("caption_top", top); put("caption_bottom", bottom)
            put("captions_burned", c.bool("captions_burned") ?: false); put("source", source)
        }
        return Content("meme", meme, null, mediaId, state)
    }

    fun queueContent(c: JsonObject): Content {
        val title = (c.str("title") ?: "").trim()
        if (title.isEmpty()) throw domain("invalid_input", "title")
        if (title.length > 80) throw domain("limit_exceeded", "title")
        val note = c.str("note")?.takeIf { it.isNotBlank() }
        if ((note?.length ?: 0) > 280) throw domain("limit_exceeded", "note")
        val items = c.arr("items")?.map { it as JsonObject } ?: throw domain("invalid_input", "items")
        if (items.isEmpty()) throw domain("invalid_input", "items")
        if (items.size > 25) throw domain("limit_exceeded", "items")
        val out = buildJsonArray {
            items.forEachIndexed { i, it ->
                if ((it.str("note")?.length ?: 0) > 140) throw domain("limit_exceeded", "note")
                add(buildJsonObject {
                    put("id", st.uuid()); put("position", i); put("kind", it.str("kind") ?: throw domain("invalid_input", "kind"))
                    put("canonical_url", it.str("canonical_url")); put("app_id", it.str("app_id") ?: throw domain("invalid_input", "app_id"))
                    put("content_kind", it.str("content_kind")); put("content_id", it.str("content_id"))
                    put("start_seconds", it.int("start_seconds")); put("target_package", it.str("target_package"))
                    put("target_activity", it.str("target_activity")); put("title", it.str("title"))
                    put("author_name", it.str("author_name")); put("thumb_url", it.str("thumb_url")); put("note", it.str("note"))
                    put("registry_version", it.int("registry_version") ?: 1)
                })
            }
        }
        val queue = buildJsonObject {
            put("title", title); put("note", note); put("item_count", items.size); put("items", out); put("my_progress", JsonNull)
        }
        return Content("queue", null, queue, null, "ok")
    }

    fun createPosts(): JsonElement {
        val u = agreed()
        val inp = p.obj("p_input") ?: throw domain("invalid_input")
        val content = content(u, inp.obj("content") ?: throw domain("invalid_input", "content"))
        return post(u, content, inp.arr("targets"), null)
    }

    fun forwardPost(): JsonElement {
        val u = agreed()
        val orig = st.posts[req("p_post_id")]?.takeIf { !it.deleted } ?: throw domain("not_found")
        val c = st.chains[orig.chainId]?.takeIf { st.canView(it, u.id) } ?: throw domain("not_found")
        // Posts of private chains travel on only by their author.
        if (c.visibility == "private" && orig.authorId != u.id) throw domain("forbidden")
        val content = Content(orig.kind, orig.meme, orig.queue, orig.mediaId, orig.state)
        return post(u, content, p.arr("p_targets"), orig.id)
    }

    /** Validates every target first, then writes one post per target. */
    fun post(u: UserRec, content: Content, targetsJson: JsonArray?, forwardedFrom: String?): JsonElement {
        val targets = targetsJson?.map { it as JsonObject } ?: throw domain("invalid_input", "targets")
        if (targets.isEmpty()) throw domain("invalid_input", "targets")
        if (targets.size > 10) throw domain("limit_exceeded", "targets")
        class Plan(val postId: String, val existing: PostRec?, val chain: ChainRec?, val friend: UserRec?, val parent: PostRec?)
        val plans = targets.map { t ->
            val postId = t.str("post_id") ?: throw domain("invalid_input", "post_id")
            st.posts[postId]?.let { e ->
                // A re-sent id by its author returns the post it already made.
                if (e.authorId == u.id && !e.deleted) return@map Plan(postId, e, null, null, null)
                throw domain("conflict")
            }
            val parent = t.str("parent_id")?.let { st.posts[it]?.takeIf { p -> !p.deleted } ?: throw domain("not_found") }
            var friend: UserRec? = null
            val chain = when {
                t.str("chain_id") != null -> chain(t.str("chain_id")!!)
                t.str("friend_id") != null -> {
                    friend = st.users[t.str("friend_id")!!] ?: throw domain("not_found")
                    checkFriend(u, friend.id)
                    st.chains.values.firstOrNull { it.isDirect && it.members.keys == setOf(u.id, friend.id) }
                }
                parent != null -> st.chains[parent.chainId]
                else -> throw domain("invalid_input", "target")
            }
            if (chain != null) {
                if (parent != null && parent.chainId != chain.id) throw domain("not_found")
                if (!st.canPost(chain, u.id)) {
                    val other = chain.members.keys.firstOrNull { it != u.id }
                    if (chain.isDirect && st.member(chain, u.id) != null && other != null) checkFriend(u, other)
                    throw domain("forbidden")
                }
            }
            Plan(postId, null, chain, friend, parent)
        }
        val out = plans.map { plan ->
            plan.existing ?: run {
                val c = plan.chain ?: directChain(u, plan.friend!!)
                val m = c.members.getOrPut(u.id) { MemberRec(u.id, "member", st.now()) }
                val created = st.now()
                val post = PostRec(
                    plan.postId, c.id, ++c.lastSeq, content.kind, content.state, u.id, plan.parent?.id, forwardedFrom,
                    created, content.meme, content.queue, content.mediaId,
                )
                c.posts += post
                st.posts[post.id] = post
                c.lastPostAt = created
                m.lastReadSeq = post.seq
                c.members.keys.forEach { st.addEvent(it, "post", u.id, c.id, post.id) }
                st.publishPost(post, "INSERT")
                post
            }
        }
        return buildJsonObject { put("posts", buildJsonArray { out.forEach { add(st.post(it, u.id)) } }) }
    }

    // ── reports ────────────────────────────────────────────────────────────

    fun report(): JsonElement {
        val u = auth()
        val inp = p.obj("p_input") ?: throw domain("invalid_input")
        val type = inp.str("target_type")
        if (type != "post" && type != "user" && type != "chain") throw domain("invalid_input", "target_type")
        val postId = inp.str("post_id")
        val userId = inp.str("reported_user_id")
        val chainId = inp.str("chain_id")
        val reason = inp.str("reason")?.takeIf { it.isNotBlank() } ?: throw domain("invalid_input", "reason")
        val details = inp.str("details")?.takeIf { it.isNotBlank() }
        if ((details?.length ?: 0) > 1000) throw domain("limit_exceeded", "details")
        val post = postId?.let { st.posts[it] }
        when (type) {
            "post" -> if (post == null) throw domain("not_found")
            "user" -> if (userId == null || userId !in st.users) throw domain("not_found")
            else -> if (chainId == null || chainId !in st.chains) throw domain("not_found")
        }
        val alsoBlock = (inp["also_block"] as? JsonPrimitive)?.content == "true"
        if (alsoBlock) {
            val target = userId ?: post?.authorId
            if (target != null && target != u.id && target in st.users) {
                st.blocks += u.id to target
                unfriend(u.id, target)
            }
        }
        val r = ReportRec(st.uuid(), u.id, type, postId, userId ?: post?.authorId, chainId ?: post?.chainId, reason, details, st.now())
        st.reports += r
        return buildJsonObject { put("report_id", r.id) }
    }
}
