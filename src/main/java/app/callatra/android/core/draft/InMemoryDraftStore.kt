/*
 * Keeps drafts in a concurrent map for the life of the process, while create and delete also add
 * and remove a matching directory on disk. Update applies the caller's function atomically for
 * each key.
 */
package app.callatra.android.core.draft

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton

/** In-memory registry of drafts, each with its own directory under `filesDir/drafts/<id>`. */
@Singleton
class InMemoryDraftStore @Inject constructor(
    @ApplicationContext private val context: Context,
) : DraftStore {

    private val drafts = ConcurrentHashMap<String, MemeDraft>()

    override suspend fun create(d: MemeDraft): MemeDraft {
        draftDir(d.id).mkdirs()
        drafts[d.id] = d
        return d
    }

    override suspend fun get(id: String): MemeDraft? = drafts[id]

    /**
     * Returns a snapshot sorted newest updatedAt first.
     */
    override suspend fun list(): List<MemeDraft> =
        drafts.values.sortedByDescending { it.updatedAt }

    override suspend fun update(id: String, f: (MemeDraft) -> MemeDraft): MemeDraft {
        // Throws IllegalArgumentException for an unknown id; f runs inside compute, so it must not
        // modify this map.
        return requireNotNull(drafts.compute(id) { _, current ->
            requireNotNull(current) { "no draft $id" }
            f(current)
        })
    }

    override suspend fun delete(id: String) {
        drafts.remove(id)
        draftDir(id).deleteRecursively()
    }

    private fun draftDir(id: String): File = File(context.filesDir, "drafts/$id")
}
