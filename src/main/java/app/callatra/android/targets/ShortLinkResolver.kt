package app.callatra.android.targets

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Expands a short link to the postable target it ends on.
 *
 * At most [MAX_HOPS] hops are followed, all within an overall 5 second limit.
 * Every hop is re-checked against [TargetRegistry.acceptHop] before it is
 * fetched.
 *
 * Only `<meta>` / `<link>` tags of a page body are ever considered for a
 * further hop; nothing in the page is executed.
 */
@Singleton
class ShortLinkResolver @Inject constructor(
    private val registry: TargetRegistry,
    private val http: SafeHttp,
) {
    /**
     * Returns null if [url] is not a known target. Otherwise returns the
     * expanded [Target] marked as resolved, or, when [url] is not resolvable
     * or expansion finds no target carrying a [Target.contentId], the
     * original target marked as not resolved.
     */
    suspend fun resolve(url: String): ResolvedLink? {
        val superficial = registry.resolve(url) ?: return null
        if (!registry.isResolvable(url)) {
            return ResolvedLink(superficial, resolved = false, label = hostAndPath(superficial.canonicalUrl))
        }
        // The 5 second limit covers every hop together. A timeout yields the same unresolved
        // result as finding no target.
        val expanded = withTimeoutOrNull(5_000L) { follow(superficial) }
        return if (expanded != null) {
            ResolvedLink(expanded, resolved = true, label = hostAndPath(expanded.canonicalUrl))
        } else {
            ResolvedLink(superficial, resolved = false, label = hostAndPath(superficial.canonicalUrl))
        }
    }

    private suspend fun follow(start: Target): Target? {
        var current = start.canonicalUrl
        val seen = HashSet<String>()
        // At most MAX_HOPS fetches; a hop picked on the last pass is never fetched.
        repeat(MAX_HOPS) {
            // seen.add returns false for a URL already fetched, so a redirect loop ends the walk
            // instead of spending hops on it.
            if (!registry.acceptHop(current) || !seen.add(current)) return null
            val response = http.get(current, ACCEPT) ?: return null
            val base = WebUrl.parse(current) ?: return null

            val candidates = when (response.code) {
                301, 302, 303, 307, 308 -> listOfNotNull(response.location)
                in 200..299 -> candidates(response.body)
                else -> emptyList()  // other statuses offer no further hop
            }
            // Relative candidates are resolved against the current URL. Hops carrying user info
            // are dropped.
            val hops = candidates.mapNotNull { base.resolve(it) }
                .filter { !it.hasUserInfo }
                .map { it.href }
                .filter { registry.acceptHop(it) }

            // Only a target with a contentId ends the walk. Candidates are tried in the order
            // refresh, canonical, og:url.
            val terminal = hops.firstNotNullOfOrNull { hop -> registry.resolve(hop)?.takeIf { it.contentId != null } }
            if (terminal != null) return terminal
            val hop = hops.firstOrNull() ?: return null
            // Redirect statuses are always followed. A 2xx page is followed only when it carries a
            // meta refresh, and its canonical or og:url can still end the walk above.
            if (response.code in 200..299 && REFRESH.containsMatchIn(response.body).not()) {
                // A page without a meta refresh is not followed any further.
                return null
            }
            current = hop
        }
        return null  // hop budget exhausted
    }

    private fun candidates(html: String): List<String> {
        val metas = TAG.findAll(html).map { it.value }
        val refresh = REFRESH.find(html)?.groupValues?.get(1)
        val canonical = metas.firstOrNull { CANONICAL.containsMatchIn(it) }
            ?.let { HREF.find(it)?.groupValues?.get(2) }
        val og = metas.firstOrNull { OG_URL.containsMatchIn(it) }
            ?.let { CONTENT.find(it)?.groupValues?.get(2) }
        // Attribute values are taken raw from the markup, so "&amp;" is decoded back to "&".
        return listOfNotNull(refresh, canonical, og).map { it.replace("&amp;", "&").trim() }
    }

    private fun hostAndPath(url: String): String {
        val u = WebUrl.parse(url) ?: return url
        // The trailing slash is removed, so "/a/" and "/a" give the same label.
        return UrlNormalizer.stripHost(u.host) + u.path.removeSuffix("/")
    }

    private companion object {
        const val MAX_HOPS = 6
        const val ACCEPT = "text/html,application/xhtml+xml;q=0.9,*/*;q=0.5"

        val TAG = Regex("""(?i)<(?:meta|link)\s[^>]{1,2048}>""")
        val REFRESH = Regex("""(?i)<meta\s[^>]{0,200}http-equiv\s*=\s*["']?refresh["']?[^>]{0,200}url\s*=\s*([^"'>\s]{1,2048})""")
        val CANONICAL = Regex("""(?i)\srel\s*=\s*["']?canonical["'\s/>]""")
        val HREF = Regex("""(?i)\shref\s*=\s*(["'])(.*?)\1""")
        val OG_URL = Regex("""(?i)\sproperty\s*=\s*["']og:url["']""")
        val CONTENT = Regex("""(?i)\scontent\s*=\s*(["'])(.*?)\1""")
    }
}
