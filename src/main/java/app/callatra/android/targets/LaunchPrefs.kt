package app.callatra.android.targets

import android.content.Context
import android.content.SharedPreferences

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject
import javax.inject.Singleton

/**
 * Launch preferences (per-app overrides and always-allowed components) kept in
 * a plain `SharedPreferences` file. Unknown or missing stored values read as
 * [LaunchOverride.DEFAULT] / `false`.
 */
@Singleton
class LaunchPrefs @Inject constructor(
    @ApplicationContext private val ctx: Context,
) : LaunchPolicy {

    /**
     * Android returns the same instance per file name, so fetching it on each access does not
     * reload the file.
     */
    private val prefs: SharedPreferences
        get() = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE)

    override fun override(appId: String): LaunchOverride {
        val stored = prefs.getString("override:$appId", null)
        // Matched by exact enum name. Renaming a constant makes its stored values read as DEFAULT.
        return stored?.let { name -> LaunchOverride.entries.firstOrNull { it.name == name } }
            ?: LaunchOverride.DEFAULT
    }

    fun setOverride(appId: String, value: LaunchOverride) {
        val key = "override:$appId"
        // DEFAULT is stored as the absence of the key.
        val edit = prefs.edit()
        if (value == LaunchOverride.DEFAULT) edit.remove(key) else edit.putString(key, value.name)
        // The in-memory value changes at once. The disk write happens asynchronously.
        edit.apply()
    }

    override fun isAlwaysAllowed(pkg: String, cls: String): Boolean =
        prefs.getBoolean(allowKey(pkg, cls), false)

    fun allowAlways(pkg: String, cls: String) {
        prefs.edit().putBoolean(allowKey(pkg, cls), true).apply()
    }

    /**
     * For example, package p and class C give "allow:p/C".
     */
    private fun allowKey(pkg: String, cls: String) = "allow:$pkg/$cls"

    companion object {
        const val NAME = "mc_launch_prefs"
    }
}
