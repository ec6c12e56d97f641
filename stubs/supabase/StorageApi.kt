// Stand-in for the Supabase backend (not the real service), written for this app's tests and start:
// the Storage paths under /storage/v1 that supabase-kt's Storage plugin calls. Bucket `media` is private
// (read through signed URLs that last 600 s); `avatars` and `library` are public.
package stubs.supabase

import io.ktor.server.application.ApplicationCall
import io.ktor.server.request.header
import java.util.Base64
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

internal object StorageApi {
    private val PUBLIC = setOf("avatars", "library")
    private val WRITABLE = setOf("media", "avatars")
    private const val MAX_VIDEO = 26214400
    private const val MAX_IMAGE = 2097152

    fun handle(si: SupabaseStandIn, call: ApplicationCall, method: String, path: List<String>, body: ByteArray): Reply {
        val st = si.store
        synchronized(st) {
            val head = path.getOrNull(0)
            return when {
                head == "object" && path.getOrNull(1) == "sign" && method == "POST" && path.size == 3 -> signMany(si, call, path[2], body)
                head == "object" && path.getOrNull(1) == "sign" && method == "POST" -> signOne(si, call, path[2], rest(path, 3), body)
                head == "object" && path.getOrNull(1) == "sign" && (method == "GET" || method == "HEAD") ->
                    signedGet(si, call, path[2], rest(path, 3))
                head == "object" && path.getOrNull(1) == "public" && (method == "GET" || method == "HEAD") -> {
                    if (path.getOrNull(2) !in PUBLIC) throw error(400, "not_found", "Bucket not found")
                    download(si, call, "${path[2]}/${rest(path, 3)}")
                }
                head == "object" && (method == "POST" || method == "PUT") && path.size >= 3 ->
                    upload(si, call, path[1], rest(path, 2), body, upsert = method == "PUT" || call.request.header("x-upsert") == "true")
                head == "upload" && path.getOrNull(1) == "resumable" -> tus(si, call, method, path.getOrNull(2), body)
                else -> throw error(404, "not_found", "no such storage path")
            }
        }
    }

    private fun rest(path: List<String>, from: Int) = path.drop(from).joinToString("/")

    /** Storage error body; [status] 404 maps to not_available, 409 to conflict, 401 to SessionExpired in the app. */
    private fun error(status: Int, error: String, message: String) = ApiError(status, buildJsonObject {
        put("statusCode", status); put("error", error); put("message", message)
    })

    private fun upload(si: SupabaseStandIn, call: ApplicationCall, bucket: String, objPath: String, body: ByteArray, upsert: Boolean): Reply {
        val st = si.store
        val u = AuthApi.caller(si, call).user ?: throw error(403, "Unauthorized", "forbidden: sign in to upload")
        checkWrite(u, bucket, objPath, body.size.toLong())
        val key = "$bucket/$objPath"
        if (key in st.objects && !upsert) throw error(409, "Duplicate", "The resource already exists")
        val rec = ObjectRec(st.uuid(), body, call.request.header("Content-Type") ?: "application/octet-stream", st.nowMs())
        st.objects[key] = rec
        return Reply.json(200, buildJsonObject { put("Key", key); put("Id", rec.id) })
    }

    /** Uploads only under the caller's own `{uid}/` prefix, in writable buckets, within size limits. */
    private fun checkWrite(u: UserRec, bucket: String, objPath: String, size: Long) {
        // Write access is fixed here (only the media and avatars buckets, only under the caller's
        // own id prefix), whereas Supabase Storage decides it through row-level security policies
        // on storage.objects.
        if (bucket !in WRITABLE || !objPath.startsWith("${u.id}/")) throw error(403, "Unauthorized", "forbidden")
        // The size caps are hard-coded by bucket and file ending (25 MiB for .mp4 in media, 2 MiB
        // otherwise), whereas Supabase takes file size limits from bucket settings.
        val max = if (bucket == "media" && objPath.endsWith(".mp4")) MAX_VIDEO else MAX_IMAGE
        if (size > max) throw error(413, "Payload too large", "limit_exceeded")
    }

    /**
     * Whether [uid] (null = signed out) may get a signed URL for [key]: own objects, and media
     * referenced by a post in a chain the caller can see.
     */
    private fun maySign(st: Store, uid: String?, bucket: String, objPath: String): Boolean {
        // Signing rights come from these fixed checks, not from Supabase's row-level security
        // policies as in the real service.
        if (bucket in PUBLIC) return true
        if (uid != null && objPath.startsWith("$uid/")) return true
        return st.posts.values.any { p ->
            val m = p.meme?.obj("media")
            !p.deleted && m?.str("bucket") == bucket && (m.str("video_path") == objPath || m.str("poster_path") == objPath) &&
                st.chains[p.chainId]?.let { st.canView(it, uid) } == true
        }
    }

    private fun signedUrl(si: SupabaseStandIn, bucket: String, objPath: String, expiresIn: Long): String {
        val exp = System.currentTimeMillis() / 1000 + expiresIn
        // The token is the expiry second joined to an HMAC of bucket/path and expiry, not the
        // signed JWT that Supabase Storage puts in its signed URLs.
        val token = "$exp.${AuthApi.hmacText("$bucket/$objPath|$exp")}"
        return "/object/sign/$bucket/${objPath.split('/').joinToString("/") { java.net.URLEncoder.encode(it, "UTF-8").replace("+", "%20") }}?token=$token"
    }

    private fun signOne(si: SupabaseStandIn, call: ApplicationCall, bucket: String, objPath: String, body: ByteArray): Reply {
        val st = si.store
        val uid = AuthApi.caller(si, call).user?.id
        val p = parse(body)
        if ("$bucket/$objPath" !in st.objects || !maySign(st, uid, bucket, objPath)) throw error(400, "not_found", "Object not found")
        return Reply.json(200, buildJsonObject { put("signedURL", signedUrl(si, bucket, objPath, p.long("expiresIn") ?: 600)) })
    }

    private fun signMany(si: SupabaseStandIn, call: ApplicationCall, bucket: String, body: ByteArray): Reply {
        val st = si.store
        val uid = AuthApi.caller(si, call).user?.id
        val p = parse(body)
        val expires = p.long("expiresIn") ?: 600
        val paths = (p["paths"] as? JsonArray)?.map { (it as JsonPrimitive).content } ?: throw error(400, "invalid_input", "paths required")
        return Reply.json(200, buildJsonArray {
            paths.forEach { path ->
                val ok = "$bucket/$path" in st.objects && maySign(st, uid, bucket, path)
                add(buildJsonObject {
                    put("path", path)
                    put("error", if (ok) JsonNull else JsonPrimitive("Either the object does not exist or you do not have access to it"))
                    put("signedURL", if (ok) JsonPrimitive(signedUrl(si, bucket, path, expires)) else JsonNull)
                })
            }
        })
    }

    private fun signedGet(si: SupabaseStandIn, call: ApplicationCall, bucket: String, objPath: String): Reply {
        val token = call.request.queryParameters["token"] ?: throw error(400, "invalid_input", "token required")
        val exp = token.substringBefore('.').toLongOrNull() ?: 0
        if (token != "$exp.${AuthApi.hmacText("$bucket/$objPath|$exp")}" || exp * 1000 < System.currentTimeMillis()) {
            throw error(400, "InvalidJWT", "signature verification failed or token expired")
        }
        return download(si, call, "$bucket/$objPath")
    }

    /** Whole object, or the part a `Range: bytes=a-b` header asks for (206). */
    private fun download(si: SupabaseStandIn, call: ApplicationCall, key: String): Reply {
        val o = si.store.objects[key] ?: throw error(400, "not_found", "Object not found")
        val total = o.bytes.size
        val range = call.request.header("Range")?.removePrefix("bytes=")?.split(',')?.firstOrNull()?.trim()
        val base = listOf("Accept-Ranges" to "bytes", "Cache-Control" to "no-cache")
        if (range == null) return Reply(200, bytes = o.bytes, contentType = o.contentType, headers = base)
        val a = range.substringBefore('-')
        val b = range.substringAfter('-')
        val (from, to) = when {
            a.isEmpty() -> (total - (b.toIntOrNull() ?: 0)).coerceAtLeast(0) to total - 1
            else -> (a.toIntOrNull() ?: 0) to (b.toIntOrNull()?.coerceAtMost(total - 1) ?: (total - 1))
        }
        if (from >= total || from > to) {
            return Reply(416, bytes = ByteArray(0), contentType = o.contentType, headers = base + ("Content-Range" to "bytes */$total"))
        }
        return Reply(206, bytes = o.bytes.copyOfRange(from, to + 1), contentType = o.contentType,
            headers = base + ("Content-Range" to "bytes $from-$to/$total"))
    }

    /** TUS: POST creates (201 + Location), HEAD reports the offset, PATCH appends; the object lands when complete. */
    private fun tus(si: SupabaseStandIn, call: ApplicationCall, method: String, id: String?, body: ByteArray): Reply {
        val st = si.store
        val tusHeaders = listOf("Tus-Resumable" to "1.0.0")
        val u = AuthApi.caller(si, call).user ?: throw error(403, "Unauthorized", "forbidden: sign in to upload")
        if (method == "POST" && id == null) {
            val meta = (call.request.header("Upload-Metadata") ?: "").split(',').associate {
                val kv = it.trim().split(' ')
                kv[0] to (kv.getOrNull(1)?.let { v -> String(Base64.getDecoder().decode(v)) } ?: "")
            }
            val bucket = meta["bucketName"] ?: throw error(400, "invalid_input", "bucketName required")
            val objPath = meta["objectName"] ?: throw error(400, "invalid_input", "objectName required")
            val length = call.request.header("Upload-Length")?.toLongOrNull() ?: throw error(400, "invalid_input", "Upload-Length required")
            checkWrite(u, bucket, objPath, length)
            val upsert = call.request.header("x-upsert") == "true"
            if ("$bucket/$objPath" in st.objects && !upsert) throw error(409, "Duplicate", "The resource already exists")
            val uploadId = st.uuid()
            st.tusUploads[uploadId] = TusUpload("$bucket/$objPath", u.id, length, meta["contentType"] ?: "application/octet-stream", upsert)
            return Reply.empty(201, tusHeaders + ("Location" to "${si.baseUrl(call)}/storage/v1/upload/resumable/$uploadId") + ("Upload-Offset" to "0"))
        }
        val t = id?.let { st.tusUploads[it] }?.takeIf { it.ownerId == u.id } ?: throw error(404, "not_found", "Upload not found")
        val offsetHeaders = tusHeaders + ("Upload-Offset" to t.data.size().toString()) + ("Upload-Length" to t.length.toString()) +
            ("Cache-Control" to "no-store")
        return when (method) {
            "HEAD" -> Reply.empty(200, offsetHeaders)
            "PATCH" -> {
                val offset = call.request.header("Upload-Offset")?.toLongOrNull()
                if (offset != t.data.size().toLong()) throw error(409, "Conflict", "Upload-Offset mismatch")
                if (offset + body.size > t.length) throw error(413, "Payload too large", "limit_exceeded")
                t.data.write(body)
                if (t.data.size().toLong() == t.length) {
                    if (t.key in st.objects && !t.upsert) throw error(409, "Duplicate", "The resource already exists")
                    st.objects[t.key] = ObjectRec(st.uuid(), t.data.toByteArray(), t.contentType, st.nowMs())
                    st.tusUploads.remove(id)
                }
                Reply.empty(204, tusHeaders + ("Upload-Offset" to t.data.size().toString()))
            }
            else -> throw error(405, "invalid_input", "method not allowed")
        }
    }

    private fun parse(body: ByteArray): JsonObject =
        if (body.isEmpty()) JsonObject(emptyMap()) else runCatching { Json.parseToJsonElement(body.decodeToString()) as JsonObject }
            .getOrElse { throw error(400, "invalid_input", "bad json") }
}
