/*
 * Answers questions about installed apps by asking the system PackageManager: whether a package is
 * installed and enabled, whether it is a system app, its label, and which activities resolve
 * browsable VIEW or launcher MAIN intents. Every per-package lookup goes through info, which turns
 * a missing package into null, so callers get false or null instead of an exception. Every
 * activity query goes through query, which turns each match into a ResolvedActivity.
 */
package app.callatra.android.targets

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The [PackageFacts] adapter backed by the real [PackageManager].
 */
@Singleton
class AndroidPackageFacts @Inject constructor(
    @ApplicationContext ctx: Context,
) : PackageFacts {

    private val pm = ctx.packageManager

    override val sdkInt: Int get() = Build.VERSION.SDK_INT

    /**
     * Flags 0 asks for no extra data, and the NameNotFoundException thrown for an uninstalled
     * package becomes null.
     */
    private fun info(pkg: String): ApplicationInfo? =
        try {
            pm.getApplicationInfo(pkg, 0)
        } catch (_: PackageManager.NameNotFoundException) {
            null
        }

    /**
     * True when the package is installed and its application is enabled.
     */
    override fun isVisible(pkg: String): Boolean = info(pkg)?.enabled == true

    override fun isSystem(pkg: String): Boolean = info(pkg)?.let { (it.flags and ApplicationInfo.FLAG_SYSTEM) != 0 } == true

    private fun view(url: String): Intent =
        Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE)

    /**
     * This is the same browsable VIEW intent as queryHandlers, limited to one package, so a URL
     * can be checked against a single app.
     */
    override fun queryView(url: String, pkg: String): List<ResolvedActivity> =
        query(view(url).setPackage(pkg))

    override fun queryMain(pkg: String): List<ResolvedActivity> =
        query(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg))

    override fun queryHandlers(url: String): List<ResolvedActivity> =
        query(view(url))

    override fun label(pkg: String): String? =
        info(pkg)?.let { TargetText.clean(pm.getApplicationLabel(it).toString(), 40) }

    private fun query(intent: Intent): List<ResolvedActivity> {
        // MATCH_ALL turns off the platform's result filtering, so disabled or unexported
        // components can appear here; the exported and enabled fields below let callers tell them
        // apart.
        val results = pm.queryIntentActivities(
            intent,
            PackageManager.MATCH_ALL,
        )
        return results.map { r ->
            val a = r.activityInfo
            ResolvedActivity(
                packageName = a.packageName,
                className = a.name,
                // A permission-protected component is treated as not exported.
                exported = a.exported && a.permission == null,
                // The component must be enabled, not just the package.
                enabled = a.enabled && a.applicationInfo.enabled,
            )
        }
    }
}
