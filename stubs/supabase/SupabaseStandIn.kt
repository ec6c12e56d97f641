// Stand-in for the Supabase backend (not the real service): a small in-memory server written for this
// app's tests and for the README's start command. It answers the paths supabase-kt calls (auth, RPCs,
// storage, functions, realtime) plus the GIPHY lookup, shaped by the app's own DTOs and callers.
package stubs.supabase

import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.decodeURLPart
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.ApplicationCallPipeline
import io.ktor.server.application.call
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.server.request.httpMethod
import io.ktor.server.request.path
import io.ktor.server.request.receiveChannel
import io.ktor.server.response.header
import io.ktor.server.response.respond
import io.ktor.server.response.respondBytes
import io.ktor.server.response.respondText
import io.ktor.utils.io.toByteArray
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Stand-in for the Supabase backend the app reaches through supabase-kt, with all data in memory.
 * Start it, point the app's `supabaseUrl` at [url] (and `supabaseKey` at [anonKey], `giphyBaseUrl`
 * at [url]), and the app's Backend calls succeed and fail the way its code expects.
 *
 * @param port TCP port to listen on; 0 picks a free one (read it back from [port] after [start]).
 * @param anonKey the key the app sends as `apikey`; a bearer equal to it means "signed out".
 */
class SupabaseStandIn(port: Int = 0, val anonKey: String = DEFAULT_ANON_KEY) {
    private val requestedPort = port
    private var server: EmbeddedServer<*, *>? = null

    /** Port actually bound; valid after [start]. */
    var port: Int = port
        private set

    /** Base URL for the app's `supabaseUrl` (and `giphyBaseUrl`); valid after [start]. */
    val url: String get() = "http://localhost:$port"

    /**
     * How long a password sign-in counts as "recent" for delete-account (tests may shorten it
     * to see `reauth_required`).
     */
    @Volatile var reauthWindowSeconds: Long = 300

    /** Terms version every account must have accepted (tests raise it to see `terms_required`). */
    @Volatile var requiredTermsVersion: Int = 1

    /**
     * Sign-ups wait for their address to be confirmed through a mailed link, as with auto-confirm off; off by
     * default (sign-ups get a session at once).
     */
    @Volatile var confirmSignUps: Boolean = false

    /** Lifetime of issued access tokens in seconds (the SDK refreshes at 80 % of it). */
    @Volatile var accessTokenTtlSeconds: Long = 3600

    internal val store = Store(this)
    internal val realtime = RealtimeHub(this)

    /** Every mail the stand-in "sent" (password recovery, sign-up confirmation), oldest first. */
    val mailbox: List<Mail> get() = synchronized(store) { store.mails.toList() }

    /** Every RPC call seen, oldest first (name, caller id or null, parameters). */
    val rpcLog: List<RpcCall> get() = synchronized(store) { store.rpcCalls.toList() }

    /** Every edge function call seen, oldest first. */
    val functionLog: List<RpcCall> get() = synchronized(store) { store.functionCalls.toList() }

    /** Push devices currently registered, as (user id, device id, token). */
    val pushDevices: List<Triple<String, String, String>>
        get() = synchronized(store) { store.devices.values.map { Triple(it.userId, it.deviceId, it.token) } }

    /** The last mail sent to [email], or null. */
    fun lastMailTo(email: String): Mail? = mailbox.lastOrNull { it.to.equals(email, ignoreCase = true) }

    /**
     * Adds a clip that `GET /v1/gifs/{id}` answers (the app's remote "giphy" media); an [mp4Url]
     * starting with `/` is served relative to the host the app called.
     */
    fun addGiphyClip(id: String, mp4Url: String, width: Int = 480, height: Int = 270, rating: String = "g") {
        synchronized(store) { store.giphy[id] = GiphyClip(id, mp4Url, width, height, rating) }
    }

    /** Adds a clip to the public `library` bucket that `library_ref` media can point at. */
    fun addLibraryItem(id: String, video: ByteArray, poster: ByteArray, width: Int, height: Int, durationMs: Long, hasAudio: Boolean = false) {
        synchronized(store) { store.addLibraryItem(id, video, poster, width, height, durationMs, hasAudio) }
    }

    /** Marks a user banned or not (the app then shows its banned screen from get_me). */
    fun setBanned(userId: String, banned: Boolean) {
        synchronized(store) { store.users[userId]?.banned = banned }
    }

    /**
     * Forgets every session of [userId], as a sign-out everywhere or an expired refresh token does: its access
     * tokens then answer 401 and its refresh tokens are refused; a new sign-in makes a new session.
     */
    fun revokeSessions(userId: String) {
        synchronized(store) { store.dropSessions(userId) }
    }

    /** Starts listening; returns this for chaining. */
    fun start(): SupabaseStandIn {
        val s = embeddedServer(CIO, port = requestedPort) {
            intercept(ApplicationCallPipeline.Call) { handle(call) }
        }
        s.start(wait = false)
        server = s
        port = runBlocking { s.engine.resolvedConnectors().first().port }
        store.seed()
        return this
    }

    /** Stops the server and closes realtime sockets. */
    fun stop() {
        realtime.closeAll()
        server?.stop(100, 1000)
        server = null
    }

    private suspend fun handle(call: ApplicationCall) {
        val rawPath = call.request.path()
        val segs = rawPath.split('/').filter { it.isNotEmpty() }.map { it.decodeURLPart() }
        val method = call.request.httpMethod.value
        try {
            if (segs.size >= 3 && segs[0] == "realtime" && segs[1] == "v1" && segs[2] == "websocket") {
                return realtime.upgrade(call)
            }
            val body = if (method == "GET" || method == "HEAD") ByteArray(0) else call.receiveChannel().toByteArray()
            val out = when {
                segs.size >= 2 && segs[0] == "auth" && segs[1] == "v1" -> AuthApi.handle(this, call, method, segs.drop(2), body)
                segs.size >= 3 && segs[0] == "rest" && segs[1] == "v1" && segs[2] == "rpc" -> Rpcs.handle(this, call, segs.drop(3), body)
                segs.size >= 2 && segs[0] == "storage" && segs[1] == "v1" -> StorageApi.handle(this, call, method, segs.drop(2), body)
                segs.size >= 3 && segs[0] == "functions" && segs[1] == "v1" -> FunctionsApi.handle(this, call, segs[2], body)
                segs.size == 3 && segs[0] == "v1" && segs[1] == "gifs" -> giphy(segs[2], baseUrl(call))
                segs.size >= 2 && segs[0] == "_standin" -> debug(segs[1], call)
                else -> Reply.json(404, buildJsonObject { put("message", "no route $method $rawPath") })
            }
            send(call, out)
        } catch (e: ApiError) {
            send(call, Reply.json(e.status, e.body))
        }
    }

    private suspend fun send(call: ApplicationCall, r: Reply) {
        r.headers.forEach { (k, v) -> call.response.header(k, v) }
        val status = HttpStatusCode.fromValue(r.status)
        when {
            r.bytes != null -> call.respondBytes(r.bytes, ContentType.parse(r.contentType), status)
            r.text != null -> call.respondText(r.text, ContentType.parse(r.contentType), status)
            else -> call.respond(status)
        }
    }

    /** GIPHY's get-by-id answer for the clips the stand-in holds; unknown ids are 404. */
    private fun giphy(id: String, base: String): Reply = synchronized(store) {
        val c = store.giphy[id] ?: return Reply.json(404, buildJsonObject {
            put("data", buildJsonObject { })
            put("meta", buildJsonObject { put("status", 404); put("msg", "Not Found") })
        })
        Reply.json(200, buildJsonObject {
            put("data", buildJsonObject {
                put("type", "gif"); put("id", c.id); put("rating", c.rating); put("title", c.id)
                put("images", buildJsonObject {
                    put("original", buildJsonObject {
                        put("mp4", if (c.mp4Url.startsWith("/")) base + c.mp4Url else c.mp4Url); put("width", c.width.toString()); put("height", c.height.toString())
                    })
                })
            })
            put("meta", buildJsonObject { put("status", 200); put("msg", "OK") })
        })
    }

    /** The base URL the caller reached us by (an emulator uses another host name than localhost). */
    internal fun baseUrl(call: ApplicationCall): String = "http://" + (call.request.headers["Host"] ?: "localhost:$port")

    /** Test-side views over HTTP: `/_standin/mailbox` and `/_standin/rpc-log`. */
    private fun debug(what: String, call: ApplicationCall): Reply = synchronized(store) {
        when (what) {
            "mailbox" -> {
                val to = call.request.queryParameters["to"]
                Reply.json(200, buildJsonObject {
                    put("mails", buildJsonArray {
                        store.mails.filter { to == null || it.to.equals(to, true) }.forEach { add(it.toJson()) }
                    })
                })
            }
            "rpc-log" -> Reply.json(200, buildJsonObject {
                put("calls", buildJsonArray { store.rpcCalls.forEach { add(it.toJson()) } })
            })
            else -> Reply.json(404, buildJsonObject { put("message", "unknown") })
        }
    }

    companion object {
        /** The anon key the stand-in accepts by default; the app's local build settings use it. */
        const val DEFAULT_ANON_KEY =
            "eyJhbGciOiJIUzI1NiIsInR5cCI6IkpXVCJ9.eyJpc3MiOiJzdXBhYmFzZS1zdGFuZGluIiwicm9sZSI6ImFub24iLCJpYXQiOjE3NjcyMjU2MDAsImV4cCI6NDEwMjQ0NDgwMH0.8yjdIoGMo2uQJr6La5Rk_F-DqXZ-84GuVbstH2D9UeE"

        /** Default port of the README's start command. */
        const val DEFAULT_PORT = 54321
    }
}

/** A mail the stand-in delivered to its mailbox. [link] is the mail's link; [appLink] where it redirects. */
data class Mail(val to: String, val subject: String, val body: String, val link: String, val appLink: String) {
    internal fun toJson(): JsonObject = buildJsonObject {
        put("to", to); put("subject", subject); put("body", body); put("link", link); put("app_link", appLink)
    }
}

/** One logged RPC or function call: [name], caller [userId] (null when signed out) and [params]. */
data class RpcCall(val name: String, val userId: String?, val params: JsonObject) {
    internal fun toJson(): JsonObject = buildJsonObject { put("name", name); put("user_id", userId); put("params", params) }
}

/** An HTTP answer built by the handlers. */
internal class Reply(
    val status: Int,
    val text: String? = null,
    val bytes: ByteArray? = null,
    val contentType: String = "application/json",
    val headers: List<Pair<String, String>> = emptyList(),
) {
    companion object {
        fun json(status: Int, body: JsonElement, headers: List<Pair<String, String>> = emptyList()) =
            Reply(status, text = body.toString(), headers = headers)

        fun empty(status: Int, headers: List<Pair<String, String>> = emptyList()) = Reply(status, headers = headers)
    }
}

/** Thrown by handlers to answer with [status] and a JSON [body]. */
internal class ApiError(val status: Int, val body: JsonObject) : RuntimeException(body.toString())

/**
 * A PostgREST-shaped domain error: the app's ErrorMapper finds [code] as a whole word in `message`.
 */
internal fun domain(code: String, details: String? = null, status: Int = 400) = ApiError(status, buildJsonObject {
    put("code", "P0001"); put("message", code); put("details", details); put("hint", null as String?)
})
