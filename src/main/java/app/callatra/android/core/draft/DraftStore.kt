/*
 * Suspending contract for storing MemeDraft values by string id, where update transforms the
 * stored draft instead of replacing it.
 */
package app.callatra.android.core.draft

interface DraftStore {
    suspend fun create(d: MemeDraft): MemeDraft
    suspend fun get(id: String): MemeDraft?
    suspend fun list(): List<MemeDraft>
    suspend fun update(id: String, f: (MemeDraft) -> MemeDraft): MemeDraft
    suspend fun delete(id: String)
}
