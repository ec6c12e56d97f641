package app.callatra.android.targets

import app.callatra.android.core.data.dto.RegistryApp

/**
 * Local app-discovery registry: resolves URLs to [Target]s and answers the launch and
 * thumbnail gates.
 */
interface TargetRegistry {
    /**
     * Null when the URL maps to no target, and callers must handle that.
     */
    fun resolve(url: String): Target?

    val version: Int

    fun isThumbAllowed(
        appId: String,
        url: String,
    ): Boolean

    fun isResolvable(url: String): Boolean

    fun acceptHop(location: String): Boolean

    fun packageDenied(pkg: String): Boolean

    fun isComponentHint(
        pkg: String,
        cls: String,
    ): Boolean

    /**
     * Answers only yes or no; no target is produced here.
     */
    fun resolveFirst(url: String): Boolean

    val apps: List<RegistryApp>

    fun app(id: String): RegistryApp?

    fun appForPackage(pkg: String): RegistryApp?
}
