package app.callatra.android.core.data.supabase

import app.callatra.android.core.config.McConfig
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.createSupabaseClient
import io.github.jan.supabase.auth.Auth
import io.github.jan.supabase.auth.FlowType
import io.github.jan.supabase.functions.Functions
import io.github.jan.supabase.postgrest.Postgrest
import io.github.jan.supabase.realtime.Realtime
import io.github.jan.supabase.storage.Storage
import io.ktor.client.engine.okhttp.OkHttp

/**
 * Builds the Supabase client. Inert (`client == null`) unless the backend is configured.
 * Lazily constructed on first access.
 */
class SupabaseFactory(private val config: McConfig) {

  /** Null when the backend isn't configured. */
  val client: SupabaseClient? by lazy {
    // lazy caches whatever this block returns, null included, so the configured check runs once
    // per factory and later config changes are never seen.
    if (!config.backendConfigured) return@lazy null
    createSupabaseClient(
      supabaseUrl = config.supabaseUrl,
      supabaseKey = config.supabaseKey,
    ) {
      install(Auth) {
        // PKCE with the callatra://auth deep-link redirect.
        scheme = "callatra"
        host = "auth"
        flowType = FlowType.PKCE
        alwaysAutoRefresh = true
      }
      install(Postgrest)
      install(Storage)
      install(Functions)
      install(Realtime)
      // OkHttp is chosen explicitly as the Ktor engine for all plugins.
      httpEngine = OkHttp.create()
    }
  }
}
