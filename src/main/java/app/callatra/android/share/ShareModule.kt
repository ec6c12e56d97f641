package app.callatra.android.share

import android.content.Context
import app.callatra.android.core.data.repo.UserDataLocations
import dagger.Module
import dagger.Provides
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.multibindings.IntoSet
import java.io.File

/**
 * Own-data claim for the inbound share pipeline, registered as an additional element of the
 * `Set<UserDataLocations>` multibinding: the `share/` sub-directory under `cacheDir`, with no
 * prefs keys and no work tags.
 */
@Module
object ShareModule {
    /**
     * IntoSet adds this claim as one more element of the set rather than being the only binding.
     */
    @Provides
    @IntoSet
    fun shareData(@ApplicationContext ctx: Context): UserDataLocations = object : UserDataLocations {
        // Only the share sub-directory is claimed, not the whole cacheDir.
        override fun files() = listOf(File(ctx.cacheDir, "share"))
        override fun prefs() = emptyList<String>()
        override fun workTags() = emptyList<String>()
    }
}
