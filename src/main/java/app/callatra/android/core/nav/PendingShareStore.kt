package app.callatra.android.core.nav

import java.security.SecureRandom
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton

/**
 * In-memory store of shares not yet handled, keyed by a random hex nonce. [take] removes the share,
 * so each nonce resolves at most once.
 */
@Singleton
class PendingShareStore @Inject constructor() {
    private val shares = ConcurrentHashMap<String, PendingShare>()
    private val random = SecureRandom()

    fun put(share: PendingShare): String {
        val bytes = ByteArray(16)
        random.nextBytes(bytes)
        // 16 random bytes give 32 lowercase hex chars; a byte of -1 formats as "ff", 10 as "0a".
        val nonce = bytes.joinToString("") { "%02x".format(it) }
        shares[nonce] = share
        return nonce
    }

    /**
     * Removal makes the nonce single-use: of two concurrent takers only one gets the share.
     */
    fun take(nonce: String?): PendingShare? = nonce?.let { shares.remove(it) }

    companion object {
        /** The custom action a handled share carries. */
        const val ACTION_HANDLE_SHARE = "app.callatra.android.action.HANDLE_SHARE"

        /** The extra holding the nonce that resolves the stashed share. */
        const val EXTRA_NONCE = "nonce"
    }
}
