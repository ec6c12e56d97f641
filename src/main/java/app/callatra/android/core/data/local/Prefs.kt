package app.callatra.android.core.data.local

import android.content.Context
import androidx.core.content.edit
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Simple prefs + the in-memory session hidden set.
 */
@Singleton
class Prefs @Inject constructor(@ApplicationContext ctx: Context) {

    private val p = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE)
    // Install id lives in a SEPARATE store so [clearUserData] does not wipe it.
    private val install = ctx.getSharedPreferences(INSTALL_NAME, Context.MODE_PRIVATE)

    /**
     * Read from disk once at construction. These defaults must match the values clearUserData
     * resets to.
     */
    private val _startMuted = MutableStateFlow(p.getBoolean(K_START_MUTED, false))
    val startMuted: StateFlow<Boolean> = _startMuted

    private val _autoAdvance = MutableStateFlow(p.getBoolean(K_AUTO_ADVANCE, true))
    val autoAdvance: StateFlow<Boolean> = _autoAdvance

    /** Session-only hidden posts, kept in memory. */
    val hiddenPosts: MutableStateFlow<Set<String>> = MutableStateFlow(emptySet())

    /**
     * Stable id for this app *installation*: a random UUID generated on first use and kept across
     * [clearUserData] (it lives in [INSTALL_NAME]).
     */
    fun getInstallationId(): String {
        // The first call generates and stores the id. Later calls return the stored value until
        // the install store is cleared.
        install.getString("installation_id", null)?.let { return it }
        return UUID.randomUUID().toString().also { install.edit { putString("installation_id", it) } }
    }

    /**
     * Disk is written first, then the flow, so collectors see the new value straight after.
     */
    fun setStartMuted(v: Boolean) { p.edit { putBoolean(K_START_MUTED, v) }; _startMuted.value = v }
    fun setAutoAdvance(v: Boolean) { p.edit { putBoolean(K_AUTO_ADVANCE, v) }; _autoAdvance.value = v }

    var swipeHintSeen: Boolean
        get() = p.getBoolean("swipe_hint_seen", false)
        set(v) = p.edit { putBoolean("swipe_hint_seen", v) }

    /** Whether we've already asked for notifications permission once. */
    var notificationsAsked: Boolean
        get() = p.getBoolean("notif_asked", false)
        set(v) = p.edit { putBoolean("notif_asked", v) }

    /** In-app inbox cursor; null when unset. */
    var inboxCursor: Long?
        get() { val v = p.getLong("inbox_cursor", -1L); return if (v >= 0) v else null }
        set(v) = p.edit { if (v == null) remove("inbox_cursor") else putLong("inbox_cursor", v) }

    /** Id of the last event a notification was shown for. */
    var lastNotifiedEventId: Long
        get() = p.getLong("last_notified_event_id", 0L)
        set(v) = p.edit { putLong("last_notified_event_id", v) }

    /** Whether the device is registered for push. */
    var pushDeviceRegistered: Boolean
        get() = p.getBoolean("push_registered", false)
        set(v) = p.edit { putBoolean("push_registered", v) }

    /**
     * Wipes the persisted user settings and resets the in-memory flags, so the live `startMuted`/
     * `autoAdvance` StateFlows are reset too, not left stale until restart.
     */
    fun clearUserData() {
        // commit = true writes synchronously, so the clear is on disk before returning. The
        // install store is untouched.
        p.edit(commit = true) { clear() }
        // Same defaults as the constructor reads: muted false, auto-advance true.
        _startMuted.value = false
        _autoAdvance.value = true
        // hiddenPosts is never persisted, so only memory needs resetting.
        hiddenPosts.value = emptySet()
    }

    companion object {
        /**
         * Renaming either store name orphans the existing file and loses its values.
         */
        const val NAME = "mc_prefs"
        const val INSTALL_NAME = "mc_install"
        private const val K_START_MUTED = "start_muted"
        private const val K_AUTO_ADVANCE = "auto_advance"
    }
}
