/*
 * Answers questions about one parsed registry file. It turns a shared URL into a launch Target,
 * decides whether a URL or a redirect hop may be followed, and checks packages, component hints
 * and thumbnail hosts. The URL work goes through a UrlNormalizer that shares one TargetMatcher
 * built over the same registry. Lookup tables by app id and by (package, class) pair are built
 * once, at construction. resolve works from the normalizer's result, while isResolvable and
 * resolveFirst repeat shim unwrapping and host matching themselves.
 */
package app.callatra.android.targets

import app.callatra.android.core.data.dto.RegistryApp
import app.callatra.android.core.data.dto.RegistryFile

class TargetRegistryImpl(private val reg: RegistryFile) : TargetRegistry {
    private val matcher = TargetMatcher(reg)
    private val normalizer = UrlNormalizer(reg, matcher)
    /**
     * associateBy keeps the last app when two apps share an id.
     */
    private val byId: Map<String, RegistryApp> = reg.apps.associateBy { it.id }
    /**
     * Flattened once, so isComponentHint is a single set lookup over every app's hints.
     */
    private val hints: Set<Pair<String, String>> =
        reg.apps.flatMap { a -> a.componentHints.map { it.packageName to it.className } }.toSet()

    override val version: Int get() = reg.version
    override val apps: List<RegistryApp> get() = reg.apps
    fun normalize(url: String): NormalizedUrl? = normalizer.normalize(url)

    /**
     * Returns null when normalization fails or the canonical URL does not parse. An appId with no
     * registry entry still yields a Target, labelled with the registrable domain. The canonical
     * URL serves as web fallback and sole launch URL. schemeUrl exists only when there is a
     * content id and the app has a template for that content kind, filled with "id".
     */
    override fun resolve(url: String): Target? {
        val n = normalize(url) ?: return null
        val canon = WebUrl.parse(n.canonicalUrl) ?: return null
        val app = byId[n.appId]
        val domain = UrlNormalizer.registrableDomain(canon.host)
        return Target(
            appId = n.appId, label = app?.label ?: domain,
            brandColor = app?.brandColor, packages = app?.packages ?: emptyList(),
            canonicalUrl = n.canonicalUrl, displayUrl = n.displayUrl,
            webFallbackUrl = n.canonicalUrl, launchUrls = listOf(n.canonicalUrl),
            appMissingUrl = app?.let { appMissingUrl(it, canon) },
            contentKind = n.contentKind, contentId = n.contentId, startSeconds = n.startSeconds,
            schemeUrl = n.contentId?.let { id ->
                app?.schemes?.get(n.contentKind)?.let { UrlNormalizer.fillTemplate(it, mapOf("id" to id)) }
            },
            componentHints = app?.componentHints ?: emptyList(),
            capture = app?.capture,
            captureOrientation = n.contentKind?.let { app?.captureOrientation?.get(it) },
            loginWall = app?.web?.loginWall ?: "none",
            registrableHost = domain, registryVersion = reg.version,
        )
    }

    /**
     * Uses the first onlyIfAppMissing rewrite whose host matches, moving the canonical URL to its
     * target host and rewritten path; null when none matches.
     */
    private fun appMissingUrl(app: RegistryApp, canon: WebUrl): String? {
        val rw = app.rewrites.firstOrNull {
            it.onlyIfAppMissing && UrlNormalizer.hostMatches(canon.host, it.host)
        } ?: return null
        return canon.copy(host = rw.toHost, path = matcher.rewritePath(rw, canon.path)).href
    }

    /**
     * Rejects IP-literal hosts, hosts no app claims, and URLs that already normalize to a content
     * id, then asks the matcher about the rewritten host and path.
     */
    override fun isResolvable(url: String): Boolean {
        val parsed = UrlNormalizer.parseInput(url) ?: return false
        val u = normalizer.unwrapShims(parsed)
        val rawHost = UrlNormalizer.asciiHost(u)
        if (UrlNormalizer.isIpLiteral(rawHost)) return false
        val host = UrlNormalizer.stripHost(rawHost)
        val app = matcher.findApp(host) ?: return false
        // Normalizes the shim-unwrapped URL, not the raw input.
        if (normalize(u.href)?.contentId != null) return false
        val (h, p) = matcher.applyRewrites(app, host, u.path)
        return matcher.matchesResolvable(app, h, p)
    }

    /**
     * Parsing is repeated because isResolvable only returns a Boolean; the stripped host is then
     * checked against the app's resolveFirstHosts.
     */
    override fun resolveFirst(url: String): Boolean {
        if (!isResolvable(url)) return false
        val parsed = UrlNormalizer.parseInput(url) ?: return false
        val host = UrlNormalizer.stripHost(UrlNormalizer.asciiHost(normalizer.unwrapShims(parsed)))
        val app = matcher.findApp(host)
        return app?.resolveFirstHosts.orEmpty().any { UrlNormalizer.hostMatches(host, it) }
    }

    override fun acceptHop(location: String): Boolean {
        val u = WebUrl.parse(location) ?: return false
        if (u.scheme != "https" || u.hasUserInfo) return false
        val rawHost = UrlNormalizer.asciiHost(u)
        // Intermediate hosts are matched in raw and stripped form, while app hosts and alias keys
        // are matched only against the stripped host.
        if (rawHost.isEmpty() || UrlNormalizer.isIpLiteral(rawHost)) return false
        val host = UrlNormalizer.stripHost(rawHost)
        if (reg.resolveIntermediateHosts.any { UrlNormalizer.hostMatches(rawHost, it) || UrlNormalizer.hostMatches(host, it) }) return true
        return reg.apps.any { app ->
            app.hosts.any { UrlNormalizer.hostMatches(host, it) } ||
                app.hostAliases.keys.any { UrlNormalizer.hostMatches(host, it) }
        }
    }

    /**
     * Regexes use containsMatchIn, so a match anywhere in the package name denies it.
     */
    override fun packageDenied(pkg: String): Boolean =
        pkg in reg.deniedPackages || reg.deniedPackageRegexes.any { UrlNormalizer.jsRegex(it).containsMatchIn(pkg) }

    override fun app(id: String): RegistryApp? = byId[id]
    /**
     * When several apps list the package, the first in registry order wins.
     */
    override fun appForPackage(pkg: String): RegistryApp? = reg.apps.firstOrNull { pkg in it.packages }
    override fun isComponentHint(pkg: String, cls: String): Boolean = (pkg to cls) in hints

    override fun isThumbAllowed(appId: String, url: String): Boolean {
        if (!url.startsWith("https://")) return false
        val u = WebUrl.parse(url) ?: return false
        if (u.hasUserInfo || u.port != null) return false
        // Host must equal a thumbHosts entry exactly; an unknown appId gives an empty list and so
        // false.
        return u.host in (byId[appId]?.thumbHosts ?: emptyList())
    }
}
