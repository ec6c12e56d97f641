package app.callatra.android

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import dagger.hilt.internal.GeneratedComponentManager
import java.net.URI
import java.util.prefs.Preferences
import org.junit.rules.ExternalResource
import stubs.supabase.SupabaseStandIn

/** A singleton of the app's graph that no entry point exposes, read from the component's provider field. */
@Suppress("UNCHECKED_CAST")
fun <T> appSingleton(provider: String): T {
    val c = (ApplicationProvider.getApplicationContext<Application>() as GeneratedComponentManager<*>).generatedComponent()
    return (c.javaClass.getDeclaredField(provider).apply { isAccessible = true }.get(c) as javax.inject.Provider<T>).get()
}

/**
 * Starts the stand-in backend where the build's settings point the app (BuildConfig.SUPABASE_URL's port, its anon
 * key) and stops it after the test. Put it before the compose rule (`@get:Rule(order = 0)`), so the app starts
 * against it.
 */
class StandInRule : ExternalResource() {
    lateinit var server: SupabaseStandIn
        private set

    override fun before() {
        dropStoredSession()
        server = SupabaseStandIn(URI(BuildConfig.SUPABASE_URL).port, BuildConfig.SUPABASE_ANON_KEY).start()
    }

    override fun after() {
        server.stop()
        dropStoredSession()
    }

    /**
     * supabase-kt's JVM build keeps its session in java.util.prefs, which outlives Robolectric's per-test app:
     * dropping it lets the next test start signed out, like a fresh install.
     */
    private fun dropStoredSession() {
        val prefs = Preferences.userRoot()
        prefs.keys().filter { it.startsWith("sb-${URI(BuildConfig.SUPABASE_URL).authority}-") }.forEach(prefs::remove)
    }
}
