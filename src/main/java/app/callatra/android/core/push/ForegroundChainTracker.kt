package app.callatra.android.core.push

import android.content.Context
import androidx.core.app.NotificationManagerCompat
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** Which chain room the user is viewing right now (or null). */
@Singleton
class ForegroundChainTracker @Inject constructor(@ApplicationContext private val ctx: Context) {
    private val _chainId = MutableStateFlow<String?>(null)
    val chainId: StateFlow<String?> = _chainId

    /** Entering a chain room dismisses that chain's notification. */
    fun enter(chainId: String) {
        _chainId.value = chainId
        // Removes only a notification posted under this chain's tag with id ID_CHAIN.
        NotificationManagerCompat.from(ctx).cancel(Notifier.tag(chainId), Notifier.ID_CHAIN)
    }

    /**
     * Clears only when leaving the current chain, so a late leave from an earlier room keeps the
     * newer one.
     */
    fun leave(chainId: String) { if (_chainId.value == chainId) _chainId.value = null }
}
