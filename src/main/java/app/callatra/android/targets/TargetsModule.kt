/*
 * Binds the target interfaces to their implementations for the singleton Hilt component and
 * provides the registry and HTTP client. The registry is read once from the bundled
 * target-apps.json asset, so a missing or malformed file fails at first injection. The module also
 * adds a UserDataLocations entry naming the launch preferences store.
 */
package app.callatra.android.targets

import android.content.Context
import app.callatra.android.core.data.dto.RegistryFile
import app.callatra.android.core.data.repo.UserDataLocations
import dagger.Binds
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import dagger.multibindings.IntoSet
import java.io.File
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
abstract class TargetsModule {
    @Binds abstract fun targetLauncher(impl: TargetLauncherImpl): TargetLauncher
    @Binds abstract fun browserOpener(impl: CustomTabsOpener): BrowserOpener
    @Binds abstract fun launchPolicy(impl: LaunchPrefs): LaunchPolicy
    @Binds abstract fun packageFacts(impl: AndroidPackageFacts): PackageFacts

    companion object {
        @Provides
        @Singleton
        fun targetRegistry(@ApplicationContext ctx: Context): TargetRegistry {
            // Reads the whole asset into memory; use closes the reader even if reading throws.
            val json = ctx.assets.open("target-apps.json").bufferedReader().use { it.readText() }
            return TargetRegistryImpl(RegistryFile.parse(json))
        }

        @Provides
        @Singleton
        fun safeHttp(): SafeHttp = SafeHttp.create()

        /**
         * IntoSet adds this entry alongside other modules' locations; it names only the
         * mc_launch_prefs preferences, with no files or work tags.
         */
        @Provides
        @IntoSet
        fun targetsData(): UserDataLocations = object : UserDataLocations {
            override fun files() = emptyList<File>()
            override fun prefs() = listOf("mc_launch_prefs")
            override fun workTags() = emptyList<String>()
        }
    }
}
