/*
 * Provides a Hilt module that describes where the queue feature keeps user data: four JSON files
 * in app storage, no preference files, and one WorkManager tag.
 */
package app.callatra.android.queue

import android.content.Context

import app.callatra.android.core.data.repo.UserDataLocations

import dagger.Module
import dagger.Provides
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.multibindings.IntoSet

import java.io.File

/** Contributes the queue on-disk files + the `queue-progress` worker tag as user data locations. */
@Module
object QueueModule {
    /**
     * IntoSet adds this object to the injected set of UserDataLocations, so it is gathered with
     * other features' entries instead of replacing them.
     */
    @Provides @IntoSet
    fun queueData(@ApplicationContext ctx: Context): UserDataLocations = object : UserDataLocations {
        // Each base name gets a ".json" suffix under filesDir, so "queue_draft" becomes
        // filesDir/queue_draft.json.
        override fun files(): List<File> =
            listOf("queue_draft", "queue_session", "queue_progress_outbox", "recent_sources")
                .map { File(ctx.filesDir, "$it.json") }
        override fun prefs(): List<String> = emptyList()
        override fun workTags(): List<String> = listOf("queue-progress")
    }
}
