package app.callatra.android.core.nav

import java.io.File
import java.io.IOException
import java.net.URI
import java.net.URISyntaxException
import java.net.URLDecoder

/**
 * The single validating parser every external URI passes through.
 * Order of checks:
 *   length → fail-closed parse → host and user info → scheme →
 *   token rejection → own-vs-external classification → content.
 *
 * Origins are complete (scheme, host, port): own-host means exact
 * appLinkHost:443 (https only) or the exact webBaseUrl origin, plus plain
 * http on port 3000 for the local web hosts when env == "local".
 * A null result means the URI is not handled.
 */
internal object DeepLinkParser {
    const val PENDING_AUTH_TTL_MS = 15 * 60_000L
    private const val MAX_LENGTH = 8192

    // Strict patterns.
    private val SLUG = Regex("^[A-HJ-NP-Za-km-z2-9]{12}$")
    private val USERNAME = Regex("^[a-z0-9_]{3,20}$")
    private val UUID =
        Regex("^[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}$")
    private val ASSET = Regex("^[A-Za-z0-9._-]{1,128}$")
    private val KIND = Regex("^(upload|camera|library|screen)$")
    private val LOCAL_WEB_HOSTS = setOf("localhost", "127.0.0.1", "10.0.2.2")
    private val TOKEN_KEYS = listOf("access_token", "refresh_token")

    private data class Origin(val scheme: String, val host: String, val port: Int)

    fun parse(
        uri: String,
        hosts: DeepLinkHosts,
        env: String,
        debug: Boolean,
        pendingAuthAtMs: Long? = null,
        nowMs: Long = System.currentTimeMillis(),
    ): DeepLink? {
        if (uri.length > MAX_LENGTH) return null
        val u = try { URI(uri) } catch (_: URISyntaxException) { return null }
        val host = u.host?.lowercase() ?: return null
        if (u.rawUserInfo != null) return null // user info is never accepted
        val local = env == "local"

        when (u.scheme?.lowercase() ?: return null) {
            "callatra" -> {
                if (u.port != -1) return null
                if (hasToken(uri)) return DeepLink.Rejected(DeepLink.Reason.TOKEN_IN_URL)
                return appScheme(u, host, local, debug, pendingAuthAtMs, nowMs)
            }
            "http", "https" -> Unit
            else -> return null
        }

        val s = u.scheme.lowercase()
        val origin = Origin(s, host, port(s, u.port))

        // In the local env the web build on :3000 counts as an own origin
        // for the local web hosts, over plain http only.
        val own = origin ==
            Origin("https", hosts.appLinkHost.lowercase(), 443) ||
            origin == originOf(hosts.webBaseUrl) ||
            (local && s == "http" && origin.port == 3000 && host in LOCAL_WEB_HOSTS)
        val path = u.rawPath ?: ""
        val identity = if (own) uri else (u.rawFragment ?: "")

        return when {
            hasToken(identity) -> DeepLink.Rejected(DeepLink.Reason.TOKEN_IN_URL)
            !own -> DeepLink.External(uri)
            origin == Origin("https", hosts.appLinkHost.lowercase(), 443) &&
                path == "/auth/callback/app" ->
                auth(u, accepted = !local, pendingAtMs = pendingAuthAtMs, nowMs = nowMs)
            // ?web=1 is left unhandled: checked after the token sweep so a
            // token-bearing ?web=1 URL is still rejected.
            query(u, "web") == "1" -> null
            else -> content(path.split('/').drop(1), u) ?: DeepLink.External(uri)
        }
    }

    /** Canonicalizes the path and requires it to sit directly in the asset directory. */
    @Throws(IOException::class)
    fun resolveDebugAsset(filesDir: File, asset: String): File? {
        if (!isAssetName(asset)) return null
        val dir = File(filesDir, "debug").canonicalFile
        val file = File(dir, asset).canonicalFile
        return if (file.parentFile == dir) file else null
    }

    private fun appScheme(
        u: URI, host: String, local: Boolean, debug: Boolean,
        pendingAt: Long?, now: Long,
    ): DeepLink? {
        val path = u.rawPath ?: ""
        val seg = path.split('/').drop(1)
        return when (host) {
            // The host itself is the first content segment.
            "c", "u" -> content(listOf(host) + seg, u)
            // callatra://auth/callback
            "auth" -> if (path == "/callback") auth(u, local, pendingAt, now) else null
            // callatra://queue/<seedSlug>/<postId>
            "queue" -> {
                val seedSlug = seg.getOrElse(0) { "" }
                val postId = seg.getOrElse(1) { "" }.lowercase()
                if (seg.size == 2 && SLUG.matches(seedSlug) && UUID.matches(postId)) {
                    DeepLink.Open(QueuePlayerRoute(seedSlug, postId))
                } else {
                    null
                }
            }
            "debug" -> if (debug && local) debugLink(path, u)
                else DeepLink.Rejected(DeepLink.Reason.DEBUG_DISABLED)
            // callatra://home and callatra://settings, as notifications write them.
            "home" -> if (seg.isEmpty()) DeepLink.Open(HomeRoute) else null
            "settings" -> if (seg.isEmpty()) DeepLink.Open(SettingsRoute) else null
            else -> null
        }
    }

    /** Matches content paths of exactly two or three segments. */
    private fun content(seg: List<String>, u: URI): DeepLink? {
        // A trailing slash yields one blank segment; strip only that single
        // trailing blank so pattern matching on the ids stays strict.
        val s = if (seg.size > 1 && seg.last().isEmpty()) seg.dropLast(1) else seg
        return when {
            s.size == 2 && s[0] == "u" && USERNAME.matches(s[1]) ->
                DeepLink.Open(ProfileRoute(s[1]))
            s.size == 2 && s[0] == "c" && SLUG.matches(s[1]) ->
                DeepLink.Open(ChainRoute(s[1], focus(u)))
            s.size == 3 && s[0] == "c" && SLUG.matches(s[1]) && s[2] == "reply" ->
                DeepLink.Open(ChainRoute(s[1], focus(u), openComposer = true))
            else -> null
        }
    }

    // The focus query key (`m`, as notifications and share links write it) holding a UUID.
    private fun focus(u: URI): String? =
        listOf("m").firstNotNullOfOrNull { key ->
            query(u, key)?.lowercase()?.takeIf(UUID::matches)
        }

    private fun auth(u: URI, accepted: Boolean, pendingAtMs: Long?, nowMs: Long): DeepLink = when {
        !accepted -> DeepLink.Rejected(DeepLink.Reason.AUTH_WRONG_TARGET)
        queryAll(u, "code").singleOrNull().isNullOrBlank() ->
            DeepLink.Rejected(DeepLink.Reason.AUTH_NO_CODE)
        pendingAtMs == null || nowMs - pendingAtMs !in 0 until PENDING_AUTH_TTL_MS ->
            DeepLink.Rejected(DeepLink.Reason.AUTH_NOT_PENDING)
        else -> DeepLink.AuthCallback(
            // Duplicate or blank codes were rejected above.
            code = queryAll(u, "code").singleOrNull()!!,
            recovery = query(u, "type") == "recovery",
        )
    }

    private fun debugLink(path: String, u: URI): DeepLink? = when (path) {
        "/launch" -> query(u, "url")?.takeIf(::isHttpUrl)
            ?.let { DeepLink.Open(DebugLaunchRoute(it)) }
            ?: DeepLink.Rejected(DeepLink.Reason.DEBUG_BAD_ARGS)
        "/draft" -> {
            val asset = query(u, "asset").orEmpty()
            val kind = query(u, "kind").orEmpty()
            if (isAssetName(asset) && kind.matches(KIND)) {
                DeepLink.Open(DebugDraftRoute(asset, kind))
            } else {
                DeepLink.Rejected(DeepLink.Reason.DEBUG_BAD_ARGS)
            }
        }
        else -> null
    }

    private fun isAssetName(s: String) = s.matches(ASSET) && s != "." && s != ".."

    private fun isHttpUrl(s: String) =
        originOf(s)?.scheme.let { it == "https" || it == "http" }

    // A token key anywhere in the raw, once- or twice-percent-decoded string
    // rejects the link.
    private fun hasToken(raw: String): Boolean {
        val once = decode(raw)
        return listOf(raw, once, decode(once)).any { s ->
            TOKEN_KEYS.any { k -> s.contains(k, ignoreCase = true) }
        }
    }

    private fun query(u: URI, key: String) = queryAll(u, key).firstOrNull()

    private fun queryAll(u: URI, key: String): List<String> = (u.rawQuery ?: "")
        .split('&')
        .filter { decode(it.substringBefore('=')) == key }
        .map { decode(it.substringAfter('=', "")) }

    private fun decode(s: String) = try {
        URLDecoder.decode(s, "UTF-8")
    } catch (_: IllegalArgumentException) {
        s
    }

    private fun port(scheme: String, port: Int) =
        if (port != -1) port else if (scheme == "https") 443 else 80

    private fun originOf(url: String): Origin? = try {
        val u = URI(url)
        val s = u.scheme?.lowercase()
        val h = u.host?.lowercase()
        if (s == null || h == null) null else Origin(s, h, port(s, u.port))
    } catch (_: URISyntaxException) {
        null
    }
}
