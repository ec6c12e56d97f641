package app.callatra.android.targets

import javax.inject.Inject

/** Link handlers and pinnable activities resolved on this device,
 *  filtered by package/activity validation and the denylist. */
class HandlerPicker @Inject constructor(
    private val registry: TargetRegistry,
    private val facts: PackageFacts
) {
    /** ACTION_VIEW(url) handlers minus browsers and packages that are
     *  not allowed. */
    fun handlers(url: String): List<LinkHandler> {
        // Any package that also resolves the generic probe URL counts as a browser and is
        // excluded, whether or not its activity is launchable.
        val browsers = facts.queryHandlers(PROBE_URL).map { it.packageName }.toSet()
        // One package may resolve through several activities; distinct keeps one entry each,
        // labelled by package name when no label exists.
        return facts.queryHandlers(url)
            .asSequence()
            .filter { it.launchable }
            .map { it.packageName }
            .distinct()
            .filter { it !in browsers && allowed(it) }
            .map { LinkHandler(it, facts.label(it) ?: it) }
            .toList()
    }

    /** Activities of [pkg]: with [url] = its VIEW-capable activities for
     *  that url; without = its launcher activities. Only activities that
     *  pass validation are offered. Empty unless the package is allowed
     *  and visible. Registry component hints are flagged, never dropped. */
    fun activities(pkg: String, url: String?): List<PinnableActivity> {
        if (!allowed(pkg)) return emptyList()
        if (!facts.isVisible(pkg)) return emptyList()
        val viaUrl = url?.let { facts.queryView(it, pkg) }.orEmpty()
        val linkTargets = viaUrl.filter(::valid).map { it.className }.distinct()
        val launcherClasses = facts.queryMain(pkg)
            .filter(::valid).map { it.className }.distinct()
        // Both lists are built either way so each activity carries both flags, e.g. a launcher
        // activity that also handles the url.
        val raw = if (url != null) linkTargets else launcherClasses
        return raw.map { cls ->
            PinnableActivity(
                pkg,
                cls,
                cls in linkTargets,
                cls in launcherClasses,
                !registry.isComponentHint(pkg, cls)
            )
        }
    }

    private fun valid(a: ResolvedActivity): Boolean =
        a.launchable && LinkGuard.validActivity(a.className)

    private fun allowed(pkg: String): Boolean {
        if (!LinkGuard.validPackage(pkg)) return false
        // The denylist wins even over a known registry entry.
        if (registry.packageDenied(pkg)) return false
        // A known registry entry wins over the system flag: a known
        // system package is always offered.
        return registry.appForPackage(pkg) != null || !facts.isSystem(pkg)
    }

    private companion object {
        /** Generic web URL whose handlers define the browser set.
         *  Used only to subtract browser handlers, never to open. */
        const val PROBE_URL = "https://example.com"
    }
}
