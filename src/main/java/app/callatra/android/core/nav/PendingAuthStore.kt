package app.callatra.android.core.nav

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Persists the start time and [Kind] of an in-progress sign-in in shared preferences so it survives
 * a process restart. [pendingUsername] is kept in memory only.
 */
@Singleton
class PendingAuthStore @Inject constructor(@ApplicationContext ctx: Context) {
    private val prefs = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE)

    /** The username a sign-in intends; memory-only. */
    @Volatile
    var pendingUsername: String? = null

    /** Stash [kind] and the wall-clock start time. */
    fun begin(kind: Kind) = prefs.edit(commit = true) {
        // Written with commit, so both keys are on disk before begin returns; begunAt reads a
        // missing key's -1 as null.
        putLong("at", System.currentTimeMillis())
        putString("kind", kind.name)
    }

    /** The stashed start time, or null if none. */
    val begunAt: Long? get() = prefs.getLong("at", -1L).takeIf { it > 0L }

    /** The stashed kind, or null if none or an unrecognized value. */
    val kind: Kind? get() = prefs.getString("kind", null)
        ?.let { runCatching { Kind.valueOf(it) }.getOrNull() }

    /** Clear all stashed state. */
    fun clear() = prefs.edit(commit = true) { clear() }

    /**
     * Stored by name, so renaming a constant makes an already stashed value read back as a null
     * kind.
     */
    enum class Kind { SIGN_IN, RECOVERY }

    companion object {
        const val NAME = "mc_pending_auth"
    }
}
