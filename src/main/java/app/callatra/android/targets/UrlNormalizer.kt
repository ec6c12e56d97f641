package app.callatra.android.targets

import app.callatra.android.core.data.dto.RegistryApp
import app.callatra.android.core.data.dto.RegistryFile
import java.util.concurrent.ConcurrentHashMap

/**
 * Normaliza una URL de entrada. Los patrones de los shims se compilan una vez y se
 * reutilizan.
 */
class UrlNormalizer(private val reg: RegistryFile, private val matcher: TargetMatcher) {

    private val deny: Set<String> = reg.stripParamsGlobal.map { it.lowercase() }.toSet()

    fun normalize(input: String): NormalizedUrl? {
        val url = parseInput(input) ?: return null
        val u = unwrapShims(url)
        val rawHost = asciiHost(u)
        val host = stripHost(rawHost)
        // Las IPs literales no se asocian a ninguna app.
        val app = if (isIpLiteral(rawHost)) null else matcher.findApp(host)
        if (app != null) return normalizeApp(app, u, host)
        return normalizeWeb(u, rawHost)
    }

    private fun normalizeApp(app: RegistryApp, u: WebUrl, strippedHost: String): NormalizedUrl {
        val (host, path) = matcher.applyRewrites(app, strippedHost, u.path)
        val kept = u.params.filter { it.first.lowercase() in app.keepParams }
        val time = app.timeParams.firstNotNullOfOrNull { parseTime(u.param(it)) }
            ?: fragmentTime(u.hash)
        val rest = kept.filter { it.first.lowercase() !in app.timeParams }
        val display = "https://${u.hostAndPort}${u.path}${encodeQuery(kept)}"

        val ex = matcher.extract(app, host, path, u)
        val template = if (ex == null) null else ex.canonical ?: app.canonical[ex.contentKind]
        val base = template?.let { WebUrl.parse(fillTemplate(it, ex!!.values)) }

        if (ex == null || base == null) {
            return NormalizedUrl(app.id, null, null, "https://$host${path}${encodeQuery(rest)}", display, null)
        }

        val templateKeys = base.params.map { it.first }.toSet()
        val idParam = when (ex.contentKind) { // claves-id según el tipo de contenido
            "video" -> "v"
            "playlist" -> "list"
            else -> null
        }
        // Se descartan los params ya embebidos en la plantilla canónica, las claves-id
        // (v/list) y la clave de consulta del extractor.
        val leftover = rest.filter { it.first !in templateKeys && it.first != idParam && it.first != ex.query }
        val timeParam = app.timeParams.firstOrNull()
        val withTime = time != null && timeParam != null &&
            (ex.contentKind == "video" || ex.contentKind == "short")
        val timeQuery = if (withTime && timeParam != "#t") {
            listOf(timeParam!! to if (timeParam == "t") "${time}s" else "$time")
        } else {
            emptyList()
        }
        val timeFragment = if (withTime && timeParam == "#t") "#t=${time}s" else ""
        val canonicalUrl =
            "${base.origin}${base.path}${encodeQuery(base.params + leftover + timeQuery)}$timeFragment"
        return NormalizedUrl(
            app.id, ex.contentKind, ex.contentId, canonicalUrl, display,
            if (withTime) time else null,
        )
    }

    private fun normalizeWeb(u: WebUrl, rawHost: String): NormalizedUrl {
        val kept = u.params.filter {
            val k = it.first.lowercase()
            k !in deny && !k.startsWith("utm_")
        }
        val port = u.port?.let { ":$it" } ?: ""
        val url = "${u.scheme}://$rawHost$port${u.path}${encodeQuery(kept)}${timeFragment(u.hash)}"
        return NormalizedUrl("web", null, null, url, url, fragmentTime(u.hash))
    }

    // ── shims de redirección ─────────────────────────────────────────────────

    /**
     * Desenvuelve shims de redirección hasta [MAX_SHIM_DEPTH] niveles.
     */
    fun unwrapShims(u: WebUrl): WebUrl {
        var cur = u
        repeat(MAX_SHIM_DEPTH) {
            val next = reg.shims.firstNotNullOfOrNull { shim ->
                if (stripHost(asciiHost(cur)) == shim.host && jsRegex(shim.path).containsMatchIn(cur.path)) {
                    cur.param(shim.param)?.takeIf { it.isNotEmpty() }?.let { parseInput(it) }
                } else null
            }
            if (next == null) return cur
            cur = next
        }
        return cur
    }

    companion object {
        const val MAX_URL = 2048
        private const val MAX_SHIM_DEPTH = 3

        private val BARE_HOST = Regex("""^[a-zA-Z0-9.-]+\.[a-zA-Z]{2,}(?:[/?#:]|\z)""")
        private val STRIP = Regex("""^(?:www|m|mobile)\.(.+\..+)\z""")
        private val SECONDS = Regex("""[0-9]+s?""")
        private val HMS = Regex("""(?:([0-9]+)h)?(?:([0-9]+)m)?(?:([0-9]+)s)?""")
        private val FRAGMENT_TIME = Regex("""^#(?:.*&)?t=([^&]+)""")
        private val PLACEHOLDER = Regex("""\{([a-z]+)\}""")
        private val IPV4 = Regex("""[0-9]{1,3}(?:\.[0-9]{1,3}){3}""")
        private val DIGITS = Regex("""[0-9]+""")
        private val compiled = ConcurrentHashMap<String, Regex>()

        /** Traducción de sintaxis JS a la Regex de Android: `$` fuera de una clase pasa a `\z`. */
        fun jsRegex(pattern: String): Regex = compiled.getOrPut(pattern) {
            val out = StringBuilder()
            var inClass = false
            var i = 0
            while (i < pattern.length) {
                val ch = pattern[i]
                if (ch == '\\' && i + 1 < pattern.length) {
                    out.append(ch).append(pattern[i + 1]); i += 2; continue
                }
                when (ch) {
                    '[' -> inClass = true
                    ']' -> inClass = false
                }
                if (ch == '$' && !inClass) out.append("\\z") else out.append(ch)
                i++
            }
            Regex(out.toString())
        }

        fun parseInput(raw: String): WebUrl? {
            val s = raw.trim { WebUrl.isJsSpace(it) }
            if (s.isEmpty() || s.length > MAX_URL) return null
            if (s.any { WebUrl.isJsSpace(it) }) return null  // internal whitespace is not allowed
            return when {
                WebUrl.hasScheme(s) -> WebUrl.parse(s)
                BARE_HOST.containsMatchIn(s) -> WebUrl.parse("https://$s")
                else -> null
            }
        }

        /** Host sin el punto final. */
        fun asciiHost(u: WebUrl): String =
            if (u.host.endsWith(".")) u.host.removeSuffix(".") else u.host

        fun stripHost(host: String): String {
            var h = host.lowercase().removeSuffix(".")
            while (true) {
                h = STRIP.find(h)?.groupValues?.get(1) ?: return h
            }
        }

        fun hostMatches(host: String, h: String): Boolean = host == h || host.endsWith(".$h")

        fun isIpLiteral(host: String): Boolean = if (host.startsWith("[") && host.endsWith("]")) {
            true  // [IPv6]
        } else {
            host.contains(':') || IPV4.matches(host) || DIGITS.matches(host)
        }

        fun parseTime(v: String?): Int? {
            if (v == null) return null
            val s = v.trim { WebUrl.isJsSpace(it) }.lowercase()
            val secs = when {
                SECONDS.matches(s) -> s.removeSuffix("s").toDouble()
                else -> {
                    val m = HMS.matchEntire(s) ?: return null
                    val (h, mi, se) = m.destructured
                    fun num(x: String) = if (x.isEmpty()) 0.0 else x.toDouble()
                    num(h) * 3600 + num(mi) * 60 + num(se)
                }
            }
            return if (secs > 0 && secs < 360_000) secs.toInt() else null
        }

        /** Valor `t=` del fragmento `#...`, decodificado, si es un tiempo válido. */
        private fun fragmentTimeValue(hash: String): String? {
            val m = FRAGMENT_TIME.find(hash) ?: return null
            val decoded = WebUrl.decodeComponent(m.groupValues[1]) ?: return null
            return decoded.takeIf { parseTime(it) != null }
        }

        fun fragmentTime(hash: String): Int? = parseTime(fragmentTimeValue(hash))

        fun timeFragment(hash: String): String {
            val t = fragmentTimeValue(hash) ?: return ""
            return "#t=${WebUrl.encodeComponent(t)}"
        }

        fun encodeQuery(pairs: List<Pair<String, String>>): String =
            if (pairs.isEmpty()) "" else pairs.joinToString(prefix = "?", separator = "&") {
                "${WebUrl.encodeComponent(it.first)}=${WebUrl.encodeComponent(it.second)}"
            }

        /** Sustitución de {placeholder} por componente encodeado; "%3A" se deja como ":". */
        fun fillTemplate(template: String, values: Map<String, String>): String =
            PLACEHOLDER.replace(template) { m ->
                WebUrl.encodeComponent(values[m.groupValues[1]] ?: "").replace("%3A", ":")
            }

        private val MULTI_SUFFIXES = setOf(
            "co.uk", "org.uk", "ac.uk", "gov.uk", "me.uk", "ltd.uk", "plc.uk",
            "com.au", "net.au", "org.au", "edu.au", "gov.au",
            "co.nz", "org.nz", "co.jp", "ne.jp", "or.jp", "co.kr", "or.kr",
            "co.in", "net.in", "org.in", "com.br", "net.br",
            "com.mx", "com.ar", "com.tr", "com.cn", "com.hk",
            "com.sg", "com.tw", "co.za", "co.il", "com.ua",
            "co.id", "com.my", "com.ph", "com.vn", "com.pk",
            "com.ng", "com.eg", "com.sa",
            "github.io", "gitlab.io", "vercel.app", "netlify.app", "pages.dev",
            "workers.dev", "blogspot.com", "herokuapp.com", "appspot.com",
            "web.app", "firebaseapp.com",
        )

        /**
         * Dominio registrable (dominio + TLD) por heurística: dos etiquetas
         * por defecto, tres si el sufijo es multi-etiqueta. Las IPs son su
         * propio sitio, y hosts de una etiqueta (localhost) son el suyo.
         */
        fun registrableDomain(host: String): String {
            val h = host.lowercase().removeSuffix(".")
            if (isIpLiteral(h)) return h
            val labels = h.split('.')
            if (labels.size <= 2) return h
            val pair = labels.takeLast(2).joinToString(".")
            return if (pair in MULTI_SUFFIXES) labels.takeLast(3).joinToString(".") else pair
        }
    }
}
