package app.callatra.android.feature.chain

import app.callatra.android.appSingleton
import app.callatra.android.core.data.Backend
import app.callatra.android.core.send.jpeg
import app.callatra.android.core.send.mp4
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import stubs.supabase.SupabaseStandIn

/**
 * Another phone: an onboarded account acting on the stand-in over plain HTTP, so the app's own session is left alone.
 */
class Peer(private val server: SupabaseStandIn, val name: String) {
    val email = "$name@example.com"
    private val token: String
    val id: String

    init {
        val s = call("/auth/v1/signup", """{"email":"$email","password":"$PASSWORD"}""", server.anonKey).jsonObject
        token = s.str("access_token")
        id = s["user"]!!.jsonObject.str("id")
        rpc("update_profile", """{"p_username":"$name"}""")
        rpc("accept_terms", """{"p_version":1,"p_age_confirmed":true}""")
    }

    fun rpc(fn: String, body: String = "{}"): JsonElement = call("/rest/v1/rpc/$fn", body, token)

    /** Creates a chain; returns its (id, slug). */
    fun createChain(title: String, visibility: String = "link"): Pair<String, String> {
        val c = rpc("create_chain", """{"p_input":{"title":"$title","visibility":"$visibility","member_ids":[]}}""")
            .jsonObject["chain"]!!.jsonObject
        return c.str("id") to c.str("slug")
    }

    fun join(slug: String) { rpc("join_chain", """{"p_slug":"$slug"}""") }

    fun befriend(other: Peer) {
        rpc("send_friend_request", """{"p_user_id":"${other.id}"}""")
        other.rpc("send_friend_request", """{"p_user_id":"$id"}""")
    }

    /** Posts GIPHY clip [clip] with a caption and a link source to [chainId]; returns the post id. */
    fun post(chainId: String, caption: String = "hi", clip: String = "clip1", sourceUrl: String = "https://example.com/c"): String {
        val postId = UUID.randomUUID().toString()
        rpc("create_posts", """{"p_input":{"content":{"kind":"meme","caption_top":"$caption","captions_burned":false,
            "media":{"kind":"remote","provider":"giphy","provider_item_id":"$clip"},
            "source":{"kind":"link","url":"$sourceUrl","label":"The source"}},
            "targets":[{"post_id":"$postId","chain_id":"$chainId"}]}}""")
        return postId
    }

    /** Uploads a clip (an MP4 and a JPEG poster) and posts it to [chainId] before any check; returns (post id, media id). */
    fun hostedPost(chainId: String): Pair<String, String> {
        val mediaId = UUID.randomUUID().toString()
        call("/storage/v1/object/media/$id/$mediaId/video.mp4", mp4(), token, "video/mp4")
        call("/storage/v1/object/media/$id/$mediaId/poster.jpg", jpeg(64), token, "image/jpeg")
        val postId = UUID.randomUUID().toString()
        rpc("create_posts", """{"p_input":{"content":{"kind":"meme","captions_burned":false,"source":{"kind":"upload"},
            "media":{"kind":"hosted","media_id":"$mediaId","duration_ms":1500,"width":720,"height":1280}},
            "targets":[{"post_id":"$postId","chain_id":"$chainId"}]}}""")
        return postId to mediaId
    }

    /** The media-probe function's check of an uploaded clip. */
    fun probe(mediaId: String) { call("/functions/v1/media-probe", """{"media_id":"$mediaId"}""", token) }

    private fun call(path: String, body: String, bearer: String): JsonElement = call(path, body.toByteArray(), bearer, "application/json")

    private fun call(path: String, body: ByteArray, bearer: String, type: String): JsonElement {
        val c = URL(server.url + path).openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", type)
        c.setRequestProperty("apikey", server.anonKey)
        c.setRequestProperty("Authorization", "Bearer $bearer")
        c.outputStream.use { it.write(body) }
        val text = (if (c.responseCode < 400) c.inputStream else c.errorStream).use { it.readBytes().decodeToString() }
        check(c.responseCode < 400) { "$path: ${c.responseCode} $text" }
        return Json.parseToJsonElement(text)
    }

    private fun JsonObject.str(k: String) = this[k]!!.jsonPrimitive.content

    companion object {
        const val PASSWORD = "secret-pass"

        /** The app's own Backend singleton (the graph exposes it to no entry point). */
        fun appBackend(): Backend = appSingleton("backendProvider")
    }
}
