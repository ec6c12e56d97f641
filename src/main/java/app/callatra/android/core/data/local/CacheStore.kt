package app.callatra.android.core.data.local

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json

/**
 * Serialized wrapper over the cache table. Documents are stored as JSON under a key;
 * writes to chain-page keys trim the stored chain pages afterwards.
 */
@Singleton
class CacheStore @Inject constructor(
    private val dao: CacheDao,
    private val json: Json,
) {
    // Missing entries and read or decode failures both yield null.
    suspend fun <T> get(key: String, serializer: KSerializer<T>): T? =
        try {
            // A missing row returns null before decoding, and JSON that no longer fits the
            // serializer also reads as null.
            dao.get(key)?.let { json.decodeFromString(serializer, it.json) }
        } catch (e: Exception) {
            null
        }

    suspend fun <T> put(key: String, serializer: KSerializer<T>, value: T) {
        dao.put(CacheEntity(key, json.encodeToString(serializer, value), System.currentTimeMillis()))
        // The prefix must match chainPage(). Every put under it, overwrites included, runs the
        // trim with a limit of 20.
        if (key.startsWith("chain_page:")) dao.trimChainPages(20)
    }

    suspend fun delete(key: String) {
        dao.delete(key)
    }

    companion object {
        const val MY_CHAINS = "my_chains"
        const val FRIENDS = "friends"
        const val ME = "me"

        /** Cache key for a chain page (one entry per slug). */
        fun chainPage(slug: String) = "chain_page:$slug"
    }
}
