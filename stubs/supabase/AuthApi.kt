// Stand-in for the Supabase backend (not the real service), written for this app's tests and start:
// the GoTrue paths under /auth/v1 that supabase-kt's Auth plugin calls, and the JWTs it hands out.
package stubs.supabase

import io.ktor.server.application.ApplicationCall
import io.ktor.server.request.header
import java.security.MessageDigest
import java.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/** Who is calling: [user] null means the anon key (signed out). */
internal class Caller(val user: UserRec?, val session: SessionRec?)

internal object AuthApi {
    private const val SECRET = "standin-jwt-secret-not-for-production-use"
    private val EMAIL = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")
    private const val CODE_TTL_MS = 15 * 60 * 1000L

    fun handle(si: SupabaseStandIn, call: ApplicationCall, method: String, path: List<String>, body: ByteArray): Reply {
        val q = call.request.queryParameters
        val p = parseBody(body)
        val st = si.store
        return synchronized(st) {
            when ("$method ${path.joinToString("/")}") {
                "POST signup" -> signUp(si, p)
                "POST token" -> when (q["grant_type"]) {
                    "password" -> password(si, p)
                    "refresh_token" -> refresh(si, p)
                    "pkce" -> pkce(si, p)
                    else -> throw authError(400, "unsupported_grant_type", "unsupported grant type")
                }
                "POST recover" -> recover(si, p, q["redirect_to"] ?: "")
                "GET verify" -> if (q["type"] == "signup") confirm(si, q["token"]) else verify(q["token"], q["redirect_to"])
                "GET user" -> Reply.json(200, userInfo(authUser(si, call)))
                "PUT user" -> updateUser(si, call, p)
                "POST logout" -> logout(si, call, q["scope"] ?: "global")
                "GET settings" -> Reply.json(200, buildJsonObject { put("mailer_autoconfirm", !si.confirmSignUps) })
                else -> throw authError(404, "not_found", "no such auth path")
            }
        }
    }

    fun authError(status: Int, code: String, msg: String, extra: JsonObject? = null) = ApiError(status, buildJsonObject {
        put("code", status); put("error_code", code); put("msg", msg)
        extra?.forEach { (k, v) -> put(k, v) }
    })

    private fun parseBody(body: ByteArray): JsonObject =
        if (body.isEmpty()) JsonObject(emptyMap()) else runCatching { Json.parseToJsonElement(body.decodeToString()) as JsonObject }
            .getOrElse { throw ApiError(400, buildJsonObject { put("code", 400); put("msg", "bad json") }) }

    private fun checkPassword(pw: String?) {
        if (pw == null || pw.length < 6) throw authError(422, "weak_password", "Password should be at least 6 characters.",
            buildJsonObject { put("weak_password", buildJsonObject { put("reasons", buildJsonArray { add(kotlinx.serialization.json.JsonPrimitive("length")) }) }) })
    }

    private fun signUp(si: SupabaseStandIn, p: JsonObject): Reply {
        val st = si.store
        val email = p.str("email")?.trim()?.lowercase()
        if (email == null || !EMAIL.matches(email)) throw authError(400, "email_address_invalid", "Unable to validate email address: invalid format")
        if (st.users.values.any { it.email == email }) throw authError(422, "user_already_exists", "User already registered")
        val pw = p.str("password")
        checkPassword(pw)
        val u = UserRec(st.uuid(), email, pw!!, st.now())
        st.users[u.id] = u
        if (si.confirmSignUps) {
            // Without auto-confirm the answer is the user alone, and the address gets a link to confirm it.
            u.confirmedAt = null
            val token = st.uuid()
            st.authCodes[token] = AuthCode(u.id, null, null, st.nowMs())
            val link = "${si.url}/auth/v1/verify?token=$token&type=signup"
            st.mails += Mail(email, "Confirm your signup", "Follow this link to confirm your account:\n$link\n", link, link)
            return Reply.json(200, userInfo(u))
        }
        // Sign-ups are confirmed at once and answered with a session, like GoTrue with autoconfirm.
        return Reply.json(200, session(si, u, passwordProved = false))
    }

    /** The confirmation mail's link, opened in a browser: the address is confirmed. */
    private fun confirm(si: SupabaseStandIn, token: String?): Reply {
        val ac = token?.let { si.store.authCodes.remove(it) } ?: throw authError(403, "otp_expired", "Email link is invalid or has expired")
        si.store.users[ac.userId]?.confirmedAt = si.store.now()
        return Reply.empty(200)
    }

    private fun password(si: SupabaseStandIn, p: JsonObject): Reply {
        val email = p.str("email")?.trim()?.lowercase()
        // Passwords are kept and compared as plain text in this stub, unlike GoTrue, which stores
        // only a bcrypt hash.
        val u = si.store.users.values.firstOrNull { it.email == email && it.password == p.str("password") }
            ?: throw authError(400, "invalid_credentials", "Invalid login credentials")
        if (u.confirmedAt == null) throw authError(400, "email_not_confirmed", "Email not confirmed")
        return Reply.json(200, session(si, u, passwordProved = true))
    }

    private fun refresh(si: SupabaseStandIn, p: JsonObject): Reply {
        val st = si.store
        val sid = p.str("refresh_token")?.let { st.refreshTokens[it] }
        val s = sid?.let { st.sessions[it] }
        val u = s?.let { st.users[it.userId] }
            ?: throw authError(400, "refresh_token_not_found", "Invalid Refresh Token: Refresh Token Not Found")
        // The presented refresh token is not revoked, so it can be used again, and each call adds
        // one more token through tokens(). GoTrue rotates refresh tokens instead and revokes the
        // one that was used.
        return Reply.json(200, tokens(si, u, s))
    }

    private fun pkce(si: SupabaseStandIn, p: JsonObject): Reply {
        val st = si.store
        val code = p.str("auth_code")
        val ac = code?.let { st.authCodes.remove(it) }
        if (ac == null || st.nowMs() - ac.createdMs > CODE_TTL_MS) throw authError(404, "flow_state_not_found", "invalid flow state, no valid flow state found")
        val verifier = p.str("code_verifier") ?: ""
        val ok = when {
            ac.challenge == null -> true
            ac.method.equals("plain", true) -> verifier == ac.challenge
            else -> b64(MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray())) == ac.challenge
        }
        if (!ok) throw authError(400, "bad_code_verifier", "code challenge does not match previously saved code verifier")
        val u = st.users[ac.userId] ?: throw authError(404, "user_not_found", "User not found")
        return Reply.json(200, session(si, u, passwordProved = false))
    }

    /** Password-recovery mail: answers 200 for unknown addresses too, but only known ones get mail. */
    private fun recover(si: SupabaseStandIn, p: JsonObject, redirect: String): Reply {
        val st = si.store
        val email = p.str("email")?.trim()?.lowercase()
        if (email == null || !EMAIL.matches(email)) throw authError(400, "email_address_invalid", "Unable to validate email address: invalid format")
        val u = st.users.values.firstOrNull { it.email == email } ?: return Reply.json(200, JsonObject(emptyMap()))
        val code = st.uuid()
        st.authCodes[code] = AuthCode(u.id, p.str("code_challenge"), p.str("code_challenge_method"), st.nowMs())
        val appLink = redirect + (if ('?' in redirect) "&" else "?") + "code=$code&type=recovery"
        val link = "${si.url}/auth/v1/verify?token=$code&type=recovery&redirect_to=" +
            java.net.URLEncoder.encode(redirect, "UTF-8")
        val mail = Mail(email, "Reset your password", "Follow this link to reset the password for your account:\n$link\n", link, appLink)
        st.mails += mail
        println("[supabase stand-in] mail to $email: $link -> $appLink")
        return Reply.json(200, JsonObject(emptyMap()))
    }

    /** The mail link: redirects to the app's redirect with the PKCE auth code. */
    private fun verify(token: String?, redirect: String?): Reply {
        // The token is neither looked up nor consumed before the redirect, so any value passes and
        // is only checked later by the pkce grant. GoTrue checks the token at /verify and
        // redirects with an error when it is invalid.
        if (token == null || redirect == null) throw authError(400, "validation_failed", "missing token or redirect_to")
        val target = redirect + (if ('?' in redirect) "&" else "?") + "code=$token&type=recovery"
        return Reply.empty(303, listOf("Location" to target))
    }

    private fun updateUser(si: SupabaseStandIn, call: ApplicationCall, p: JsonObject): Reply {
        val u = authUser(si, call)
        p.str("password")?.let { pw ->
            if (pw == u.password) throw authError(422, "same_password", "New password should be different from the old password.")
            checkPassword(pw)
            u.password = pw
        }
        u.updatedAt = si.store.now()
        return Reply.json(200, userInfo(u))
    }

    private fun logout(si: SupabaseStandIn, call: ApplicationCall, scope: String): Reply {
        val st = si.store
        val claims = bearer(call)?.let { verifyJwt(it) } ?: return Reply.empty(204)
        val uid = claims.str("sub")
        val sid = claims.str("session_id")
        val drop = st.sessions.values.filter {
            it.userId == uid && when (scope) { "local" -> it.id == sid; "others" -> it.id != sid; else -> true }
        }.map { it.id }.toSet()
        drop.forEach { st.sessions.remove(it) }
        st.refreshTokens.values.removeAll { it in drop }
        return Reply.empty(204)
    }

    private fun authUser(si: SupabaseStandIn, call: ApplicationCall): UserRec {
        val claims = bearer(call)?.let { verifyJwt(it) } ?: throw authError(401, "bad_jwt", "invalid JWT")
        return claims.takeIf { it.str("session_id") in si.store.sessions }?.str("sub")?.let { si.store.users[it] }
            ?: throw authError(403, "session_not_found", "Session not found")
    }

    /** A new session for [u]; [passwordProved] records a password sign-in for the delete-account rule. */
    fun session(si: SupabaseStandIn, u: UserRec, passwordProved: Boolean): JsonObject {
        val st = si.store
        val s = SessionRec(st.uuid(), u.id, if (passwordProved) st.nowMs() else null)
        st.sessions[s.id] = s
        u.lastSignInAt = st.now()
        return tokens(si, u, s)
    }

    private fun tokens(si: SupabaseStandIn, u: UserRec, s: SessionRec): JsonObject {
        val st = si.store
        val nowS = st.nowMs() / 1000
        val ttl = si.accessTokenTtlSeconds
        val refresh = st.uuid().replace("-", "")
        st.refreshTokens[refresh] = s.id
        val jwt = sign(buildJsonObject {
            put("iss", "${si.url}/auth/v1"); put("sub", u.id); put("aud", "authenticated"); put("role", "authenticated")
            put("email", u.email); put("session_id", s.id); put("iat", nowS); put("exp", nowS + ttl); put("aal", "aal1")
            put("amr", buildJsonArray {
                add(buildJsonObject { put("method", if (s.passwordAtMs != null) "password" else "otp"); put("timestamp", (s.passwordAtMs ?: st.nowMs()) / 1000) })
            })
        })
        return buildJsonObject {
            put("access_token", jwt); put("token_type", "bearer"); put("expires_in", ttl); put("expires_at", nowS + ttl)
            put("refresh_token", refresh); put("user", userInfo(u))
        }
    }

    fun userInfo(u: UserRec): JsonObject = buildJsonObject {
        put("id", u.id); put("aud", "authenticated"); put("role", "authenticated"); put("email", u.email)
        put("email_confirmed_at", u.confirmedAt); put("confirmed_at", u.confirmedAt); put("last_sign_in_at", u.lastSignInAt)
        put("created_at", u.createdAt); put("updated_at", u.updatedAt)
        put("app_metadata", buildJsonObject { put("provider", "email"); put("providers", buildJsonArray { add(kotlinx.serialization.json.JsonPrimitive("email")) }) })
        put("user_metadata", buildJsonObject { }); put("identities", buildJsonArray { }); put("is_anonymous", false)
    }

    fun bearer(call: ApplicationCall): String? =
        call.request.header("Authorization")?.takeIf { it.startsWith("Bearer ", true) }?.substring(7)?.trim()

    /**
     * The caller of a data API (PostgREST, Storage, Functions): the anon key or no token means signed out;
     * a bad or expired JWT, or one whose user or session is gone, answers 401 with no domain code (SessionExpired).
     */
    fun caller(si: SupabaseStandIn, call: ApplicationCall, allowGoneUser: Boolean = false): Caller {
        val token = bearer(call)
        if (token == null || token == si.anonKey) return Caller(null, null)
        val claims = verifyJwt(token) ?: throw jwtError("JWT expired")
        val u = claims.str("sub")?.let { si.store.users[it] }
        if (u == null) {
            if (allowGoneUser) return Caller(null, null)
            throw jwtError("JWT user gone")
        }
        val session = claims.str("session_id")?.let { si.store.sessions[it] } ?: throw jwtError("JWT session gone")
        return Caller(u, session)
    }

    private fun jwtError(msg: String) = ApiError(401, buildJsonObject {
        put("code", "PGRST301"); put("message", msg); put("details", null as String?); put("hint", null as String?)
    })

    /** The JWT's claims when its signature holds and it has not expired, else null. */
    fun verifyJwt(token: String): JsonObject? {
        val parts = token.split('.')
        if (parts.size != 3) return null
        if (b64(hmac("${parts[0]}.${parts[1]}")) != parts[2]) return null
        val claims = runCatching { Json.parseToJsonElement(String(Base64.getUrlDecoder().decode(parts[1]))) as JsonObject }.getOrNull() ?: return null
        val exp = claims.long("exp") ?: return null
        return if (exp * 1000 > System.currentTimeMillis()) claims else null
    }

    private fun sign(claims: JsonObject): String {
        val head = b64("""{"alg":"HS256","typ":"JWT"}""".toByteArray())
        val body = b64(claims.toString().toByteArray())
        return "$head.$body.${b64(hmac("$head.$body"))}"
    }

    private fun hmac(s: String): ByteArray =
        Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(SECRET.toByteArray(), "HmacSHA256")) }.doFinal(s.toByteArray())

    fun hmacText(s: String): String = b64(hmac(s))

    private fun b64(b: ByteArray): String = Base64.getUrlEncoder().withoutPadding().encodeToString(b)
}
