package app.callatra.android.targets

import android.os.Build

import app.callatra.android.core.data.dto.QueueItem

import javax.inject.Inject

/**
 * Turns a [QueueItem] or a raw URL into a [LaunchPlan]: an ordered list of
 * [LaunchAttempt]s built from the [TargetRegistry], the device [PackageFacts]
 * and the user's [LaunchPolicy].
 *
 * URL plans end with a [LaunchAttempt.Browser] on the target's web fallback.
 */
class LaunchPlanner @Inject constructor(
    private val registry: TargetRegistry,
    private val facts: PackageFacts,
    private val policy: LaunchPolicy,
) {
    /**
     * Unknown kinds get an empty blocked plan. A null package or class in a component item becomes
     * an empty string, which planComponent then blocks.
     */
    fun plan(item: QueueItem): LaunchPlan = when (item.kind) {
        "url" -> planUrlItem(item.canonicalUrl.orEmpty(), item.targetPackage, item.targetActivity)
        "component" -> planComponent(item.targetPackage.orEmpty(), item.targetActivity.orEmpty())
        else -> LaunchPlan(emptyList(), NOTE_BLOCKED)
    }

    /**
     * Plan a raw URL. An unknown URL yields an empty blocked plan; a non-HTTPS
     * URL or an unsafe [preferPkg] yields a blocked plan that only opens the
     * target's web fallback in the browser.
     */
    fun planUrl(url: String, preferPkg: String? = null): LaunchPlan {
        val t = registry.resolve(url) ?: return LaunchPlan(emptyList(), NOTE_BLOCKED)
        if (!isHttps(url) || !isHttps(t.canonicalUrl) || unsafe(preferPkg, null)) {
            return blocked(t)
        }
        if (policy.override(t.appId) == LaunchOverride.BROWSER) return browserOnly(t)
        // distinct keeps the first of any equal attempts, so the earliest position wins.
        return LaunchPlan(openChain(t, preferPkg).distinct())
    }

    /**
     * Browser-only plan for a URL: never routes into an app.
     */
    fun planBrowser(url: String): LaunchPlan =
        registry.resolve(url)?.let { browserOnly(it) }
            ?: LaunchPlan(emptyList(), NOTE_BLOCKED)

    /**
     * Same gate and override rules as planUrl, plus an explicit attempt placed before the open
     * chain.
     */
    private fun planUrlItem(url: String, pkg: String?, cls: String?): LaunchPlan {
        val t = registry.resolve(url) ?: return LaunchPlan(emptyList(), NOTE_BLOCKED)
        if (!isHttps(url) || !isHttps(t.canonicalUrl) || unsafe(pkg, cls)) {
            return blocked(t)
        }
        if (policy.override(t.appId) == LaunchOverride.BROWSER) return browserOnly(t)
        val explicit: LaunchAttempt? = if (pkg != null && cls != null) {
            explicit(pkg, cls, t.canonicalUrl)
        } else {
            null
        }
        // When the explicit component needs a confirmation, the open chain must
        // not offer that same class again for the item's package.
        val refused = if (explicit is LaunchAttempt.ExplicitConfirm) cls else null
        return LaunchPlan((listOfNotNull(explicit) + openChain(t, pkg, refused)).distinct())
    }

    private fun planComponent(pkg: String, cls: String): LaunchPlan {
        // Both fields are required and must pass the safety gate; otherwise
        // nothing is launched.
        if (pkg.isEmpty() || cls.isEmpty() || unsafe(pkg, cls)) {
            return LaunchPlan(emptyList(), NOTE_BLOCKED)
        }
        // Only the first launchable main activity is used.
        val main = facts.queryMain(pkg).firstOrNull { it.launchable }
            ?.let { LaunchAttempt.Component(pkg, it.className, null, VIA_MAIN) }
        val explicit = explicit(pkg, cls, null)
        // Drop the main-activity row when it is the same class as the explicit
        // component attempt.
        val fallback = main?.takeIf { explicit !is LaunchAttempt.Component || it.cls != explicit.cls }
        // The store attempt is always last, even when there is no explicit or main attempt.
        return LaunchPlan(listOfNotNull(explicit, fallback, LaunchAttempt.Store(pkg)))
    }

    /**
     * Safety gate over explicit component fields. A malformed activity class,
     * a malformed or denied package, or a visible system package the registry
     * doesn't know is unsafe.
     */
    private fun unsafe(pkg: String?, cls: String?): Boolean {
        // The class is checked even without a package. A null package passes the rest of the gate.
        if (cls != null && !LinkGuard.validActivity(cls)) return true
        if (pkg == null) return false
        return !LinkGuard.validPackage(pkg) || registry.packageDenied(pkg) ||
            (registry.appForPackage(pkg) == null && facts.isVisible(pkg) && facts.isSystem(pkg))
    }

    /**
     * Explicit component attempt for [pkg]/[cls].
     *
     * For an invisible package the registry doesn't know, a blind launch is
     * wrapped in an [LaunchAttempt.ExplicitConfirm]; an invisible registry app
     * gets no explicit attempt. For a visible package the class must be among
     * the launchable activities resolving [url] (or the main activities when
     * [url] is null); it launches directly when it is a registry component hint
     * or always-allowed, and otherwise behind a confirmation.
     */
    private fun explicit(pkg: String, cls: String, url: String?): LaunchAttempt? {
        // An invisible package's activities cannot be verified. A known app relies on the open
        // chain. An unknown one gets only a confirmed blind launch.
        if (!facts.isVisible(pkg)) {
            return if (registry.appForPackage(pkg) != null) {
                null
            } else {
                val fallback = LaunchAttempt.Blind(pkg, cls, url)
                LaunchAttempt.ExplicitConfirm(pkg, cls, fallback)
            }
        }
        val verified = if (url != null) facts.queryView(url, pkg) else facts.queryMain(pkg)
        // The class must resolve for this exact package and be launchable.
        if (verified.none { it.packageName == pkg && it.className == cls && it.launchable }) {
            return null
        }
        val attempt = LaunchAttempt.Component(pkg, cls, url, VIA_EXPLICIT)
        return if (registry.isComponentHint(pkg, cls) || policy.isAlwaysAllowed(pkg, cls)) {
            attempt
        } else {
            LaunchAttempt.ExplicitConfirm(pkg, cls, attempt)
        }
    }

    /**
     * Ordered open chain for a target, ending with the browser fallback.
     *
     * When none of the target's packages is visible and it has an
     * `appMissingUrl`, the chain is built for the target that URL resolves to.
     * The override of the original target wins unless it is
     * [LaunchOverride.DEFAULT]. [pkg] is tried first: as an extra candidate when
     * it isn't one of the target's packages, or moved to the front of the
     * target's packages when it is. [refusedClass] is left out of [pkg]'s
     * package attempts.
     */
    private fun openChain(t: Target, pkg: String?, refusedClass: String? = null): List<LaunchAttempt> {
        // The helper target is used only when no package of t is visible and appMissingUrl
        // resolves. Otherwise t is kept.
        val helper = t.appMissingUrl?.takeIf { t.packages.none(facts::isVisible) }
            ?.let(registry::resolve)
        val target = helper ?: t

        val override = (policy.override(t.appId).takeIf { it != LaunchOverride.DEFAULT })
            ?: policy.override(target.appId)
        if (override == LaunchOverride.BROWSER) {
            return listOf(LaunchAttempt.Browser(target.webFallbackUrl))
        }

        // A package outside the target is pinned against t's launch URLs, not the helper's. The
        // refused class applies to all of its attempts.
        val favored = pkg?.takeIf { it !in target.packages }
        val vip = favored?.let { pinned(it, t, refusedClass) }.orEmpty()

        val ordered = buildList {
            if (pkg != null && pkg in target.packages) {
                add(pkg)
                addAll(target.packages.minus(pkg))
            } else {
                addAll(target.packages)
            }
        }
        // For the target's own packages, the refused class is excluded only for pkg.
        val verified = vip + ordered.flatMap { pinned(it, target, refusedClass.takeIf { _ -> it == pkg }) }

        // One scheme attempt per visible package with a launchable handler for
        // the scheme URL.
        val schemeUrl = target.schemeUrl
        val schemes = if (schemeUrl != null) {
            // Follows the order of ordered, so pkg's scheme attempt comes first.
            ordered.filter(facts::isVisible)
                .filter { facts.queryView(schemeUrl, it).any(ResolvedActivity::launchable) }
                .map { LaunchAttempt.Scheme(schemeUrl, it) }
        } else {
            emptyList()
        }

        // SCHEME puts schemes first, APPLINK drops them, anything else puts
        // app links first.
        val appLaunch = when (override) {
            LaunchOverride.SCHEME -> schemes + verified
            LaunchOverride.APPLINK -> verified
            else -> verified + schemes
        }

        // Non-browser launches of the launch URLs only from API 30 on.
        val nonBrowser = if (facts.sdkInt >= Build.VERSION_CODES.R) {
            target.launchUrls.map(LaunchAttempt::NonBrowser)
        } else {
            emptyList()
        }

        // The browser fallback is always last, so this chain is never empty.
        return appLaunch + nonBrowser + LaunchAttempt.Browser(target.webFallbackUrl)
    }

    /**
     * One component attempt per launch URL of [t] that a launchable activity of
     * [pkg] handles, preferring a registry component hint over the first match.
     */
    private fun pinned(pkg: String, t: Target, refusedClass: String?): List<LaunchAttempt> {
        // Invisible packages cannot be queried, so they contribute nothing.
        if (!facts.isVisible(pkg)) return emptyList()
        return t.launchUrls.mapNotNull { url ->
            val launchable = facts.queryView(url, pkg)
                .filter { it.packageName == pkg && it.launchable && it.className != refusedClass }
            val hint = launchable.firstOrNull { registry.isComponentHint(pkg, it.className) }
                ?: launchable.firstOrNull()
            hint?.let { LaunchAttempt.Component(pkg, it.className, url, VIA_PACKAGE) }
        }
    }

    private fun browserOnly(t: Target) =
        LaunchPlan(listOf(LaunchAttempt.Browser(t.webFallbackUrl)))

    private fun blocked(t: Target) =
        LaunchPlan(
            listOf(LaunchAttempt.Browser(t.webFallbackUrl)),
            NOTE_BLOCKED,
        )

    private fun isHttps(url: String): Boolean = url.startsWith("https://")

    companion object {
        const val VIA_EXPLICIT = "explicit"
        const val VIA_PACKAGE = "package"
        const val VIA_MAIN = "main"
        const val NOTE_BLOCKED = "blocked unsafe target"
    }
}
