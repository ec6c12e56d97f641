package app.callatra.android.core.nav

/** The app-link host and web base URL that deep links are recognised against. */
data class DeepLinkHosts(val appLinkHost: String, val webBaseUrl: String)
