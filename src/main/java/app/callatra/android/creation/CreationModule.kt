/*
 * Hilt bindings for creation: MediaIntake requests are served by FakeMediaIntake, and one
 * UserDataLocations entry joins a set shared across modules, listing this feature's stored data.
 */
package app.callatra.android.creation

import android.content.Context

import app.callatra.android.core.data.repo.UserDataLocations
import app.callatra.android.creation.intake.FakeMediaIntake
import app.callatra.android.creation.intake.MediaIntake

import dagger.Binds
import dagger.Module
import dagger.Provides
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.multibindings.IntoSet

import java.io.File

@Module
abstract class CreationModule {
    @Binds
    abstract fun mediaIntake(impl: FakeMediaIntake): MediaIntake

    companion object {
        @Provides @IntoSet
        fun creationData(@ApplicationContext ctx: Context): UserDataLocations = object : UserDataLocations {
            override fun prefs() = emptyList<String>()
            override fun files() = listOf(File(ctx.filesDir, "drafts"))
            override fun workTags() = listOf("export")
        }
    }
}
