/*
 * Publishes whether the device has internet as a StateFlow. The starting value comes from the
 * active network's capabilities. Afterwards, a callback registered at construction tracks the
 * networks that have internet and recomputes the flag as they appear and disappear.
 */
package app.callatra.android.core.data.realtime

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.util.Log
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Network reachability via [ConnectivityManager]. Emits true while any network carries INTERNET.
 */
@Singleton
class Connectivity @Inject constructor(@ApplicationContext ctx: Context) {

    private val cm = ctx.getSystemService(ConnectivityManager::class.java)!!
    /**
     * This is a concurrent set because network callbacks arrive on a system thread, not the
     * constructing one.
     */
    private val networks = ConcurrentHashMap.newKeySet<Network>()

    /**
     * This is declared before the init block, so it already exists when the callback first writes
     * to it.
     */
    private val _online = MutableStateFlow(currentlyOnline())
    val online: StateFlow<Boolean> = _online

    private fun currentlyOnline(): Boolean {
        val active = cm.activeNetwork ?: return false
        val caps = cm.getNetworkCapabilities(active) ?: return false
        return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    init {
        try {
            cm.registerNetworkCallback(
                NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build(),
                object : ConnectivityManager.NetworkCallback() {
                    override fun onAvailable(network: Network) { networks.add(network); _online.value = true }
                    // Losing one network reports offline only when no tracked network remains and
                    // the active network also lacks internet.
                    override fun onLost(network: Network) {
                        networks.remove(network)
                        // Still online if another network is tracked or the active one has internet.
                        _online.value = networks.isNotEmpty() || currentlyOnline()
                    }
                },
            )
        } catch (e: Exception) {
            // A registration failure is logged and swallowed, so online keeps its initial value
            // from then on.
            Log.w(TAG, "network callback: ${e.message}")
        }
    }

    private companion object { const val TAG = "Connectivity" }
}
