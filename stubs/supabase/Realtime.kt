// Stand-in for the Supabase backend (not the real service), written for this app's tests and start:
// the Phoenix WebSocket at /realtime/v1/websocket that supabase-kt's Realtime plugin speaks (frames of
// vsn 1.0.0 as JSON objects, of vsn 2.0.0 as [join_ref, ref, topic, event, payload] arrays), with
// private channels chain:{id} and inbox:{uid} that receive postgres_changes when RPCs change rows.
package stubs.supabase

import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import io.ktor.http.content.OutgoingContent
import io.ktor.server.application.ApplicationCall
import io.ktor.server.request.header
import io.ktor.server.response.respond
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.ByteWriteChannel
import io.ktor.utils.io.InternalAPI
import io.ktor.websocket.DefaultWebSocketSession
import io.ktor.websocket.Frame
import io.ktor.websocket.RawWebSocket
import io.ktor.websocket.readText
import java.security.MessageDigest
import java.util.Base64
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

internal class RealtimeHub(private val si: SupabaseStandIn) {
    /** One requested change listener of a joined channel, with the id the join reply gave it. */
    private class Listener(val id: Int, val event: String, val table: String)

    private class Joined(val joinRef: String?, val listeners: List<Listener>)

    private inner class Conn(val v2: Boolean) {
        val out = Channel<String>(Channel.UNLIMITED)
        val topics = HashMap<String, Joined>()
        var userId: String? = null
    }

    private val conns = java.util.Collections.synchronizedSet(HashSet<Conn>())
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var nextId = 1

    /** Answers the WebSocket upgrade itself (no server websockets plugin is on the class path). */
    suspend fun upgrade(call: ApplicationCall) {
        // No apikey or token is checked when the socket connects. Supabase Realtime refuses a
        // connection that lacks a valid apikey.
        val key = call.request.header("Sec-WebSocket-Key") ?: return call.respond(io.ktor.http.HttpStatusCode.BadRequest)
        val v2 = call.request.queryParameters["vsn"]?.startsWith("2") ?: false
        val accept = Base64.getEncoder().encodeToString(
            MessageDigest.getInstance("SHA-1").digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").toByteArray()),
        )
        call.respond(object : OutgoingContent.ProtocolUpgrade() {
            override val headers: Headers = Headers.build {
                append(HttpHeaders.Upgrade, "websocket")
                append(HttpHeaders.Connection, "Upgrade")
                append(HttpHeaders.SecWebSocketAccept, accept)
            }

            @OptIn(InternalAPI::class)
            override suspend fun upgrade(input: ByteReadChannel, output: ByteWriteChannel, engineContext: CoroutineContext, userContext: CoroutineContext): Job {
                val raw = RawWebSocket(input, output, maxFrameSize = Int.MAX_VALUE.toLong(), masking = false, coroutineContext = engineContext + Dispatchers.IO)
                val ws = DefaultWebSocketSession(raw, pingIntervalMillis = 0, timeoutMillis = 60_000)
                ws.start()
                val conn = Conn(v2)
                conns += conn
                val writer = scope.launch { for (text in conn.out) ws.outgoing.send(Frame.Text(text)) }
                return scope.launch {
                    try {
                        for (frame in ws.incoming) if (frame is Frame.Text) onMessage(conn, frame.readText())
                    } catch (_: Exception) {
                    } finally {
                        conns -= conn
                        conn.out.close()
                        writer.cancel()
                        runCatching { ws.cancel() }
                    }
                }
            }
        })
    }

    fun closeAll() {
        synchronized(conns) { conns.forEach { it.out.close() }; conns.clear() }
        scope.coroutineContext[Job]?.children?.forEach { it.cancel() }
    }

    private fun send(conn: Conn, joinRef: String?, ref: String?, topic: String, event: String, payload: JsonObject) {
        val text = if (conn.v2) buildJsonArray {
            add(joinRef?.let { JsonPrimitive(it) } ?: JsonNull); add(ref?.let { JsonPrimitive(it) } ?: JsonNull)
            add(JsonPrimitive(topic)); add(JsonPrimitive(event)); add(payload)
        }.toString() else buildJsonObject {
            put("topic", topic); put("event", event); put("payload", payload); put("ref", ref); put("join_ref", joinRef)
        }.toString()
        conn.out.trySend(text)
    }

    private fun onMessage(conn: Conn, text: String) {
        val el = runCatching { Json.parseToJsonElement(text) }.getOrNull() ?: return
        val joinRef: String?
        val ref: String?
        val topic: String
        val event: String
        val payload: JsonObject
        if (el is JsonArray && el.size == 5) {
            joinRef = (el[0] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.content
            ref = (el[1] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.content
            topic = (el[2] as JsonPrimitive).content
            event = (el[3] as JsonPrimitive).content
            payload = el[4] as? JsonObject ?: JsonObject(emptyMap())
        } else if (el is JsonObject) {
            joinRef = el.str("join_ref")
            ref = el.str("ref")
            topic = el.str("topic") ?: return
            event = el.str("event") ?: return
            payload = el.obj("payload") ?: JsonObject(emptyMap())
        } else return
        val ok = buildJsonObject { put("status", "ok"); put("response", buildJsonObject { }) }
        when (event) {
            "heartbeat" -> send(conn, null, ref, topic, "phx_reply", ok)
            "phx_join" -> join(conn, joinRef ?: ref, ref, topic, payload)
            "phx_leave" -> {
                synchronized(si.store) { conn.topics.remove(topic) }
                send(conn, joinRef, ref, topic, "phx_reply", ok)
            }
            "access_token" -> synchronized(si.store) { payload.str("access_token")?.let { AuthApi.verifyJwt(it) }?.str("sub")?.let { conn.userId = it } }
            else -> if (ref != null) send(conn, joinRef, ref, topic, "phx_reply", ok)
        }
    }

    /** Lets a private channel in only for a valid user token that may see the chain / owns the inbox. */
    private fun join(conn: Conn, joinRef: String?, ref: String?, topic: String, payload: JsonObject) {
        val st = si.store
        synchronized(st) {
            val uid = payload.str("access_token")?.let { AuthApi.verifyJwt(it) }?.str("sub")?.takeIf { it in st.users } ?: conn.userId
            conn.userId = uid
            val name = topic.removePrefix("realtime:")
            val allowed = uid != null && when {
                name.startsWith("chain:") -> st.chains[name.removePrefix("chain:")]?.let { st.canView(it, uid) } == true
                name.startsWith("inbox:") -> name.removePrefix("inbox:") == uid
                else -> false
            }
            if (!allowed) {
                send(conn, joinRef, ref, topic, "phx_reply", buildJsonObject {
                    put("status", "error"); put("response", buildJsonObject { put("reason", "Unauthorized: you do not have permissions to read from this Channel topic: $topic") })
                })
                return
            }
            val wanted = payload.obj("config")?.arr("postgres_changes")?.map { it as JsonObject } ?: emptyList()
            val listeners = wanted.map { Listener(nextId++, it.str("event") ?: "*", it.str("table") ?: "") }
            conn.topics[topic] = Joined(joinRef, listeners)
            send(conn, joinRef, ref, topic, "phx_reply", buildJsonObject {
                put("status", "ok")
                put("response", buildJsonObject {
                    put("postgres_changes", buildJsonArray {
                        wanted.zip(listeners).forEach { (w, l) ->
                            add(buildJsonObject {
                                put("id", l.id); put("event", l.event); put("schema", w.str("schema") ?: "public"); put("table", l.table)
                                w.str("filter")?.let { put("filter", it) }
                            })
                        }
                    })
                })
            })
            send(conn, joinRef, null, topic, "system", buildJsonObject {
                put("status", "ok"); put("extension", "postgres_changes"); put("channel", name); put("message", "Subscribed to PostgreSQL")
            })
        }
    }

    /** Sends a postgres_changes message to every connection joined to `realtime:[name]` listening for it. */
    fun publish(name: String, table: String, type: String, record: JsonObject, old: JsonObject?) {
        val topic = "realtime:$name"
        val ts = Store.iso(System.currentTimeMillis())
        synchronized(conns) {
            for (conn in conns) {
                val j = conn.topics[topic] ?: continue
                // Listeners match only on table and event. A filter sent at join is echoed in the
                // join reply but never applied, whereas Supabase Realtime delivers only the rows
                // that pass it.
                val ids = j.listeners.filter { it.table == table && (it.event == "*" || it.event == type) }.map { it.id }
                if (ids.isEmpty()) continue
                send(conn, j.joinRef, null, topic, "postgres_changes", buildJsonObject {
                    put("ids", buildJsonArray { ids.forEach { add(JsonPrimitive(it)) } })
                    put("data", buildJsonObject {
                        put("type", type); put("schema", "public"); put("table", table); put("commit_timestamp", ts)
                        put("columns", buildJsonArray {
                            // Every column is reported as text except posts.id as uuid, rather
                            // than the table's real column types that Supabase Realtime sends.
                            record.keys.forEach { k -> add(buildJsonObject { put("name", k); put("type", if (k == "id" && table == "posts") "uuid" else "text") }) }
                        })
                        put("record", record)
                        put("old_record", old ?: JsonObject(emptyMap()))
                        put("errors", JsonNull)
                    })
                })
            }
        }
    }
}
