/*
 * Holds every field of one resolved deep-link target as an immutable data class; the only derived
 * value is whether the target is the web one.
 */
package app.callatra.android.targets

import app.callatra.android.core.data.dto.RegistryComponentHint

/**
 * One resolved per-app deep-link target.
 */
data class Target(
    val appId: String,
    val label: String,
    val brandColor: String?,
    /** Launchable Android package candidates for this service. */
    val packages: List<String>,
    val canonicalUrl: String,
    val displayUrl: String,
    val webFallbackUrl: String,
    val launchUrls: List<String>,
    val appMissingUrl: String?,
    val contentKind: String?,
    val contentId: String?,
    val startSeconds: Int?,
    val schemeUrl: String?,
    val componentHints: List<RegistryComponentHint>,
    val capture: String?,
    val captureOrientation: String?,
    val loginWall: String,
    val registrableHost: String,
    val registryVersion: Int,
) {
    /**
     * This is true only when appId is exactly "web". The check is case-sensitive, so "Web" yields
     * false.
     */
    val isWeb: Boolean get() = appId == "web"
}
