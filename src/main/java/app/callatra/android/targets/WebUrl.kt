/*
 * Parses http and https URL strings into normalized parts and rebuilds them as origin and href.
 * parse strips unwanted characters and splits the string by fragment, then query, then authority
 * and path. It hands the host to OkHttp's HttpUrl and its own IPv4 rules, drops a port equal to
 * the scheme default, resolves dot segments and percent-encodes each part with its own character
 * set. resolve turns a relative reference into an absolute string and sends it back through parse.
 * params form-decodes the stored query lazily, and the companion also holds standalone helpers for
 * encoding, decoding and surrogate repair.
 */
package app.callatra.android.targets

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import okhttp3.HttpUrl

/**
 * A parsed http or https URL.
 */
class WebUrl private constructor(
        val scheme: String,
        val hasUserInfo: Boolean,
        val host: String,
        val port: Int?,
        val path: String,
        private val query: String?,
        private val fragment: String?) {

    companion object {
        // Printable characters percent-encoded per component (controls and non-ASCII always are).
        private const val PATH_SET = " \"#<>?`{}"
        private const val QUERY_SET = " \"#<>'"
        private const val FRAGMENT_SET = " \"<>`"
        private const val FORBIDDEN_HOST = "#%/:<>?@[\\]^|"

        private const val DEL = '\u007f'

        /**
         * Needs a letter first, then letters, digits or "+-." up to the first colon, so "http:x"
         * passes and ":x" and "1a:x" fail; "localhost:8080" also passes, with "localhost" as the
         * scheme.
         */
        fun hasScheme(s: String): Boolean {
            val colon = s.indexOf(':')

            return colon > 0 && isAsciiLetter(s[0]) && (1..<colon).all {
                isAsciiLetter(s[it]) || (s[it] in '0'..'9' || s[it] in "+-.")
            }
        }

        fun parse(raw: String): WebUrl? {
            // The trim drops leading and trailing characters up to and including space, and
            // surrogates are repaired before tabs, CR and LF are removed from anywhere in the
            // string.
            val s = fixSurrogates(raw.trim { it <= ' ' })
                    // Filter out tabs and new lines
                    .filterNot { c -> c == '\t' || c == '\n' || c == '\r' }

            if (hasScheme(s)) {
                val scheme = s.substring(0, s.indexOf(':')).lowercase()
                if (scheme == "http" || scheme == "https") {
                    var h = s.substring(scheme.length + 1)
                    h = h.trimStart('/', '\\')

                    var fragment: String? = null
                    var query: String? = null
                    // The fragment is cut off before the query, so a '?' after '#' stays in the
                    // fragment.
                    var i = h.indexOf('#')

                    if (i >= 0) {
                        fragment = h.substring(i + 1)
                        h = h.substring(0, i)
                    }

                    i = h.indexOf('?')

                    if (i >= 0) {
                        query = h.substring(i + 1)
                        h = h.substring(0, i)
                    }

                    i = h.indexOfFirst { it == '/' || it == '\\' }

                    val authority = if (i < 0) h else h.substring(0, i)
                    var path = if (i < 0) "" else h.substring(i)

                    var userInfo = ""
                    // The last '@' splits the authority, so earlier '@' characters fall into user
                    // info, whose content is discarded apart from the hasUserInfo flag.
                    i = authority.lastIndexOf('@')

                    if (i >= 0) userInfo = authority.substring(0, i)

                    var hostAndPort = authority.substring(i + 1)
                    var port: Int? = null
                    i = hostAndPort.lastIndexOf(':')

                    // The colon must come after the last ']' so that colons inside a bracketed
                    // IPv6 host are not read as a port separator.
                    if (i >= 0 && i > hostAndPort.lastIndexOf(']')) {
                        val p = hostAndPort.substring(i + 1)
                        hostAndPort = hostAndPort.substring(0, i)

                        if (!p.all { it in '0'..'9' }) return null

                        // "host:" leaves port null; leading zeros are dropped, so "00080" gives 80
                        // and "000" gives 0, while more than five remaining digits or a value
                        // above 65535 rejects the whole URL.
                        if (p.isNotEmpty()) {
                            port = p.trimStart('0').ifEmpty { "0" }
                                    .takeIf { it.length <= 5 }?.toInt()
                                    ?.takeIf { it <= 65535 } ?: return null
                        }
                    }

                    val host = parseHost(hostAndPort) ?: return null
                    val defaultPort = if (scheme == "https") 443 else 80
                    // A port equal to the scheme's default is stored as null so that href omits
                    // it: https with 443 gives null, but http with 443 keeps 443.
                    val specifiedPort = if (port == defaultPort) null else port
                    val hasUserInfo = !(userInfo.isEmpty() || userInfo == ":")
                    path = normalizePath(path)
                    val encodedQuery = query?.let { percentEncode(it, QUERY_SET) }
                    val encodedFragment = fragment?.let { percentEncode(it, FRAGMENT_SET) }

                    return WebUrl(scheme, hasUserInfo, host, specifiedPort, path, encodedQuery, encodedFragment)
                }
            }

            return null
        }

        private fun parseHost(h: String): String? {
            if (h.isEmpty()) return null

            // HttpUrl.Builder canonicalizes the host and throws IllegalArgumentException when it
            // rejects it, which becomes null here.
            val parsedHost = try { HttpUrl.Builder().scheme("https").host(h).build().host }
            catch (_: IllegalArgumentException) { return null }

            // OkHttp returns IPv6 hosts without brackets, so a colon in the result means the
            // brackets must be put back.
            if (parsedHost.contains(':')) return "[$parsedHost]"
            if (h.startsWith("[")) return mappedIpv6(parsedHost)

            if (parsedHost.any { it <= ' ' || it >= DEL || it in FORBIDDEN_HOST }) return null

            // One trailing dot is ignored, and only the last label decides whether the host is
            // treated as IPv4, so "a.0x10" is sent to parseIpv4 and fails there because "a" is not
            // a number.
            val labels = parsedHost.removeSuffix(".").split('.')
            val looksLikeIp = labels.last().isNotEmpty() &&
                    (labels.last().all { it in '0'..'9' } || ipv4Number(labels.last()) != null)

            return if (looksLikeIp) parseIpv4(labels) else parsedHost
        }

        private fun mappedIpv6(v4: String): String? {
            val b = v4.split('.').mapNotNull { it.toIntOrNull() }

            if (b.size != 4) return null

            val a = (b[0] * 256 + b[1]).toString(16)
            val b1 = (b[2] * 256 + b[3]).toString(16)

            return "[::ffff:$a:$b1]"
        }

        /**
         * A "0x" prefix means hex, with a bare "0x" giving 0, a leading zero means octal, and
         * anything else is decimal. Values that overflow are capped at 2^40 so that parseIpv4's
         * range checks reject them.
         */
        private fun ipv4Number(s: String): Long? {
            if (s.isEmpty()) return null

            fun isDigitOf(c: Char, radix: Int) = c.code < 128 && Character.digit(c, radix) >= 0
            fun boundedLong(s: String, radix: Int) = (s.toLongOrNull(radix) ?: Long.MAX_VALUE).coerceAtMost(1L shl 40)

            if (s.startsWith("0x")) {
                if (s.length == 2) return 0L
                val numberPart = s.substring(2)
                return if (numberPart.all { isDigitOf(it, 16) }) boundedLong(numberPart, 16) else null
            }

            if (s.length > 1 && s.startsWith("0")) {
                return if (s.all { isDigitOf(it, 8) }) boundedLong(s, 8) else null
            }

            return if (s.all { isDigitOf(it, 10) }) boundedLong(s, 10) else null
        }

        private fun parseIpv4(labels: List<String>): String? {
            if (labels.size > 4) return null
            val n = labels.map { ipv4Number(it) ?: return null }

            if (n.dropLast(1).any { it > 255 }) return null
            if (n.last() >= (1L shl (5 - n.size) * 8)) return null

            var v = n.last()
            n.dropLast(1).forEachIndexed { i, octet -> v += octet shl ((3 - i) * 8) }

            return listOf(24, 16, 8, 0).joinToString(".") { ((v shr it) and 255).toString() }
        }

        /**
         * Backslashes become slashes, and "%2e" counts as a dot. A final "." or ".." adds an empty
         * segment so the trailing slash survives: "/a/b/../c/." gives "/a/c/", and "" gives "/".
         */
        private fun normalizePath(raw: String): String {
            val out = ArrayList<String>()
            val entries = raw.replace('\\', '/').removePrefix("/").split('/')

            entries.forEachIndexed { i, s ->
                val isLast = i == entries.lastIndex
                when (s.replace("%2e", ".", ignoreCase = true)) {
                    ".." -> { if (out.isNotEmpty()) out.removeAt(out.lastIndex); if (isLast) out.add("") }
                    "." -> { if (isLast) out.add("") }
                    else -> out.add(percentEncode(s, PATH_SET))
                }
            }

            return "/" + out.joinToString("/")
        }

        /**
         * Encodes each UTF-8 byte, so "é" becomes "%C3%A9" and a space becomes "%20". '%' is in no
         * set, so existing escapes pass through unchanged.
         */
        private fun percentEncode(s: String, set: String): String {
            val builder = StringBuilder()

            s.toByteArray().forEach {
                val c = it.toInt() and 255

                if (c in 32..126 && set.indexOf(c.toChar()) < 0) {
                    builder.append(c.toChar())
                }
                else {
                    builder.appendHex(c)
                }
            }

            return builder.toString()
        }

        private fun formDecode(s: String): String {
            return percentBytes(s.replace('+', ' ')).toString(Charsets.UTF_8)
        }

        /**
         * A '%' becomes a byte only when two hex digits follow it; otherwise it is copied as a
         * literal byte.
         */
        private fun percentBytes(s: String): ByteArray {
            val src = s.toByteArray(Charsets.UTF_8)
            val out = ByteArrayOutputStream(src.size)
            var i = 0

            while (i < src.size) {
                val hi = if (src[i].toInt() == '%'.code && i + 2 < src.size) hex(src[i + 1].toInt()) else -1
                val lo = if (hi >= 0) hex(src[i + 2].toInt()) else -1

                if (lo >= 0) {
                    out.write(hi * 16 + lo)
                    i += 3
                } else out.write(src[i++].toInt())
            }

            return out.toByteArray()
        }

        private fun hex(c: Int) = if (c in 0..127) Character.digit(c, 16) else -1

        /**
         * Returns null when any '%' lacks two hex digits. The strict decoder throws on malformed
         * UTF-8, so "%C3%A9" gives "é" while a lone "%E9" gives null.
         */
        fun decodeComponent(s: String): String? {
            var i = 0
            while (i < s.length) {
                if (s[i] == '%') {
                    val hi = if (i + 2 < s.length) hex(s[i + 1].code) else -1
                    val lo = if (i + 2 < s.length) hex(s[i + 2].code) else -1
                    if (hi < 0 || lo < 0) return null
                }
                i++
            }
            return try {
                Charsets.UTF_8.newDecoder()
                    .decode(ByteBuffer.wrap(percentBytes(s)))
                    .toString()
            } catch (_: Throwable) { null }
        }

        /**
         * Keeps the same unreserved characters as JavaScript's encodeURIComponent and escapes
         * every other UTF-8 byte in uppercase hex.
         */
        fun encodeComponent(s: String): String {
            val builder = StringBuilder()
            fixSurrogates(s).toByteArray(Charsets.UTF_8).forEach { b ->
                val c = b.toInt() and 255
                val ch = c.toChar()
                if (isAsciiLetter(ch) || ch in '0'..'9' || "-_.!~*'()".indexOf(ch) >= 0) {
                    builder.append(ch)
                } else builder.appendHex(c)
            }
            return builder.toString()
        }

        private fun isAsciiLetter(c: Char) = (c in 'a'..'z') || (c in 'A'..'Z')

        /**
         * c must be within 0..255 so that both indexes stay within the 16 hex digits.
         */
        private fun StringBuilder.appendHex(c: Int) {
            val hex = "0123456789ABCDEF"
            append('%').append(hex[c shr 4]).append(hex[c and 15])
        }

        /**
         * Replaces each unpaired surrogate with U+FFFD so that UTF-8 encoding is well defined; a
         * string with no surrogates is returned as it is.
         */
        fun fixSurrogates(s: String) = if (s.none { it.isSurrogate() }) s else buildString {
            var i = 0
            while (i < s.length) {
                val c = s[i++]

                if (!c.isSurrogate()) append(c)
                else if (Character.isHighSurrogate(c) && i < s.length && Character.isLowSurrogate(s[i])) {
                    append(c)
                    append(s[i++])
                } else append('\uFFFD')
            }
        }

        /**
         * Matches the whitespace and line-terminator characters that JavaScript's trim removes.
         */
        fun isJsSpace(c: Char) = c in '\u0009'..'\u000D' || c == '\u0020' ||
                c == '\u00A0' || c == '\u1680' || c in '\u2000'..'\u200A' ||
                c == '\u2028' || c == '\u2029' || c == '\u202F' || c == '\u205F' ||
                c == '\u3000' || c == '\uFEFF'
    }

    val hostAndPort get() = port?.let { "${host}:$port" } ?: host
    val origin get() = "$scheme://${hostAndPort}"
    /**
     * Unlike href, this yields "" for an empty fragment as well as for a missing one, while href
     * keeps a bare "#".
     */
    val hash get() = fragment.orEmpty().takeIf { it.isNotEmpty() }?.let { "#$it" } ?: ""

    /**
     * Returns a copy of this WebUrl with the given [host] and [path].
     */
    fun copy(host: String, path: String) = WebUrl(this.scheme, this.hasUserInfo, host, this.port,
        path, this.query, this.fragment)

    /**
     * The branch order matters: absolute references first, then "//" protocol-relative,
     * root-relative, query-only (keeps path), fragment-only (keeps path and query), and finally
     * directory-relative. With base path "/a/b", "c" gives "/a/c". Blank input returns this, and
     * any ".." is handled by parse.
     */
    fun resolve(location: String): WebUrl? {
        val l = location.trim { it <= ' ' }

        return when {
            hasScheme(l) -> parse(l)
            l.replace('\\', '/').startsWith("//") -> parse(this.scheme + ":" + l)
            l.replace('\\', '/').startsWith("/") -> parse(this.origin + l)
            l.startsWith("?") -> parse(this.origin + this.path + l)
            l.startsWith("#") -> parse(this.origin + this.path + (if (query == null) "" else "?$query") + l)
            !l.startsWith("#") && l.isNotEmpty() -> {
                val s = this.path.substring(0, this.path.lastIndexOf('/') + 1)
                parse(this.origin + s + l)
            }
            else -> this
        }
    }

    /**
     * An empty but present query or fragment still prints its '?' or '#'.
     */
    val href get() = origin + path + (if (query == null) "" else "?$query") + (if (fragment == null) "" else "#$fragment")

    /**
     * Pieces are split on '&' and empty pieces are skipped. A piece without '=' maps to "", '+'
     * decodes to a space, and duplicates keep their order, so param returns the first match.
     */
    val params by lazy {
        (query ?: "").split('&').filter { it.isNotEmpty() }.map {
            val i = it.indexOf('=')

            if (i < 0) formDecode(it) to ""
            else formDecode(it.substring(0, i)) to formDecode(it.substring(i + 1))
        }
    }

    fun param(name: String): String? = params.firstOrNull { it.first == name }?.second
}
