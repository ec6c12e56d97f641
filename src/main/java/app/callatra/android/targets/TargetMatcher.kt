/*
 * Matches URLs against one registry's apps. findApp picks an app by host, applyRewrites turns the
 * host and path into their canonical form, extract pulls a content id through the app's patterns,
 * and matchesResolvable tests the app's glob-style resolvable entries. Every regex is compiled
 * through UrlNormalizer.jsRegex on each call, and the registry is the only state.
 */
package app.callatra.android.targets

import app.callatra.android.core.data.dto.RegistryApp
import app.callatra.android.core.data.dto.RegistryFile
import app.callatra.android.core.data.dto.RegistryRewrite

/** Matches hosts and paths against the apps of one [RegistryFile]. */
class TargetMatcher(private val reg: RegistryFile) {
    // Exact host or alias first, then a suffix match on the hosts.
    fun findApp(host: String): RegistryApp? =
        reg.apps.firstOrNull { host in it.hosts || host in it.hostAliases }
            ?: reg.apps.firstOrNull { app -> app.hosts.any { UrlNormalizer.hostMatches(host, it) } }

    /** Maps an alias host to its canonical host, then applies each matching rewrite in registry order. */
    fun applyRewrites(app: RegistryApp, host: String, path: String): Pair<String, String> {
        // Rewrites chain: each one tests the host left by the previous one, so a later rule can
        // match an earlier rule's toHost.
        var canonicalHost = app.hostAliases[host] ?: host
        var canonicalPath = path
        for (rewrite in app.rewrites) {
            // Rewrites flagged onlyIfAppMissing are never applied here.
            if (rewrite.onlyIfAppMissing) continue
            if (if (rewrite.exact) canonicalHost == rewrite.host else UrlNormalizer.hostMatches(canonicalHost, rewrite.host)) {
                canonicalHost = rewrite.toHost
                canonicalPath = rewritePath(rewrite, canonicalPath)
            }
        }
        return canonicalHost to canonicalPath
    }

    fun rewritePath(r: RegistryRewrite, path: String): String =
        r.path?.let { (pattern, replacement) ->
            UrlNormalizer.jsRegex(pattern).replaceFirst(path, replacement)
        } ?: path

    fun extract(app: RegistryApp, host: String, path: String, u: WebUrl): Extracted? {
        for (p in app.patterns) {
            if (p.hosts.none { if (p.exact) host == it else UrlNormalizer.hostMatches(host, it) }) continue
            val m = UrlNormalizer.jsRegex(p.path).find(path) ?: continue
            // Without explicit group names, the first capture is named "id", unless the query
            // parameter supplies the id itself. Name i takes capture i+1, and a missing capture
            // becomes "".
            val names = p.groups ?: if (p.query != null && p.queryGroup == "id") emptyList() else listOf("id")
            val values = HashMap<String, String>()
            names.forEachIndexed { i, n -> values[n] = m.groupValues.getOrElse(i + 1) { "" } }
            if (p.query != null) {
                // A missing query parameter, or one failing the pattern's id regex, skips to the
                // next pattern.
                val raw = u.param(p.query) ?: continue
                if (p.id != null && !UrlNormalizer.jsRegex(p.id).containsMatchIn(raw)) continue
                values[p.queryGroup] = raw
            }
            val id = values["id"] ?: continue
            // Only a non-empty id ends the search.
            if (id.isEmpty()) continue
            return Extracted(p.contentKind, id, values, p.query, p.canonical)
        }
        return null
    }

    fun matchesResolvable(app: RegistryApp, host: String, path: String): Boolean =
        app.resolvable.any { pat ->
            val slash = pat.indexOf('/')
            // Entries without a slash never match. Everything from the first slash on is the path
            // glob.
            slash >= 0 && UrlNormalizer.hostMatches(host, pat.substring(0, slash)) &&
                UrlNormalizer.jsRegex(globRegex(pat.substring(slash))).containsMatchIn(path)
        }

    // `*` matches one path segment; a trailing `*` matches the rest of the path.
    private fun globRegex(glob: String): String {
        val parts = glob.split('*').map { it.replace(GLOB_META) { m -> """\${m.value}""" } }
        val tail = parts.last()
        return "^" + parts.dropLast(1).mapIndexed { i, s ->
            s + if (i == parts.size - 2 && tail.isEmpty()) ".+" else "[^/]+"
        }.joinToString("") + tail + "$"
    }

    class Extracted(val contentKind: String, val contentId: String, val values: Map<String, String>, val query: String?, val canonical: String?)

    private companion object {
        /**
         * Literal glob text is escaped with this set. `*` is left out because split already
         * removed it.
         */
        val GLOB_META = Regex("""[.+?^$\{\}()|\[\]\\]""")
    }
}
