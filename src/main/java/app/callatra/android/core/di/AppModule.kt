/*
 * Provides two process-wide objects to the graph: McConfig, copied field by field from
 * BuildConfig, and the Json used to encode and decode the DTOs. Both are @Singleton, so each is
 * built once per SingletonComponent and every injection point shares it.
 */
package app.callatra.android.core.di

import app.callatra.android.BuildConfig
import app.callatra.android.core.config.McConfig
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import kotlinx.serialization.json.Json

@Module
@InstallIn(SingletonComponent::class)
object AppModule {
  /** The build's settings, written into BuildConfig from the Maven properties (`mc.*`). */
  @Provides @Singleton
  fun mcConfig(): McConfig = McConfig(
    env = BuildConfig.MC_ENV,
    debug = BuildConfig.DEBUG,
    supabaseUrl = BuildConfig.SUPABASE_URL,
    supabaseKey = BuildConfig.SUPABASE_ANON_KEY,
    appLinkHost = BuildConfig.APP_LINK_HOST,
    webBaseUrl = BuildConfig.WEB_BASE_URL,
    supportEmail = BuildConfig.SUPPORT_EMAIL,
    firebaseProjectId = BuildConfig.FIREBASE_PROJECT_ID,
    firebaseAppId = BuildConfig.FIREBASE_APP_ID,
    firebaseApiKey = BuildConfig.FIREBASE_API_KEY,
    firebaseSenderId = BuildConfig.FIREBASE_SENDER_ID,
    giphyApiKey = BuildConfig.GIPHY_API_KEY,
    giphyBaseUrl = BuildConfig.GIPHY_BASE_URL,
    tusLocalOk = BuildConfig.TUS_LOCAL_OK,
  )

  /** Lenient to fields the server adds; encodes defaults, which the DTOs rely on. */
  @Provides @Singleton
  fun json(): Json = Json {
    ignoreUnknownKeys = true
    // With this set, a property still at its default, such as ReportInput's unset id fields, is
    // written out as null instead of being left out of the request.
    encodeDefaults = true
  }
}
