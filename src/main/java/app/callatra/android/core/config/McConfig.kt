package app.callatra.android.core.config

/**
 * The build's settings: which backend, web origin and app-link host it talks to, and the optional
 * Firebase and GIPHY keys. Values come from `BuildConfig` (see `AppModule.mcConfig`), so they are
 * fixed for the life of the process.
 */
data class McConfig(
    /** Build environment: "local" for a developer machine, "cloud" for hosted builds. */
    val env: String,
    /** Debug build; with [env] "local" it unlocks the debug deep links. */
    val debug: Boolean,
    /** Supabase project URL, e.g. `http://localhost:54321`; blank when not configured. */
    val supabaseUrl: String,
    /** Supabase anon (public) key; blank when not configured. */
    val supabaseKey: String,
    /** Bare host verified for https App Links, e.g. the auth callback `/auth/callback/app`. */
    val appLinkHost: String,
    /** Origin of the web app (share and profile links, legal pages). */
    val webBaseUrl: String,
    /** Support address shown to banned users; may be blank. */
    val supportEmail: String = "",
    val firebaseProjectId: String = "",
    val firebaseAppId: String = "",
    val firebaseApiKey: String = "",
    val firebaseSenderId: String = "",
    /** Blank disables GIPHY clips. */
    val giphyApiKey: String = "",
    val giphyBaseUrl: String = "",
    /** Allows resumable (TUS) uploads against a local backend too. */
    val tusLocalOk: Boolean = false,
) {
    /** Both Supabase settings are present; otherwise the app shows its "not connected" screen. */
    val backendConfigured: Boolean get() = supabaseUrl.isNotBlank() && supabaseKey.isNotBlank()

    /** The developer-machine build. */
    val isLocal: Boolean get() = env == "local"
}
