package app.callatra.android.capture

import android.content.Context
import app.callatra.android.core.data.repo.UserDataLocations
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import dagger.multibindings.IntoSet
import java.io.File

/**
 * Own-data claim for screen capture, one more element of the `Set<UserDataLocations>`
 * multibinding: `filesDir/captures` (where [ScreenCaptureService.lastDoneFile] lives), with no
 * prefs keys and no work tags.
 */
@Module
@InstallIn(SingletonComponent::class)
object CaptureModule {
    @Provides
    @IntoSet
    fun captureData(@ApplicationContext ctx: Context): UserDataLocations = object : UserDataLocations {
        override fun files() = listOf(File(ctx.filesDir, "captures"))
        override fun prefs() = emptyList<String>()
        override fun workTags() = emptyList<String>()
    }
}
