package app.callatra.android

import java.net.URI
import org.junit.rules.ExternalResource
import stubs.supabase.SupabaseStandIn

/**
 * Starts the stand-in backend where the build's settings point the app (BuildConfig.SUPABASE_URL's port, its anon
 * key) and stops it after the test. Put it before the compose rule (`@get:Rule(order = 0)`), so the app starts
 * against it.
 */
class StandInRule : ExternalResource() {
    lateinit var server: SupabaseStandIn
        private set

    override fun before() {
        server = SupabaseStandIn(URI(BuildConfig.SUPABASE_URL).port, BuildConfig.SUPABASE_ANON_KEY).start()
    }

    override fun after() {
        server.stop()
    }
}
