package app.callatra.android.targets

/**
 * A URL normalized against the registry: the matched [appId] ("web" for unknown hosts), the
 * content found in it, its canonical and display forms, and the start time kept, if any.
 */
data class NormalizedUrl(
    val appId: String,
    val contentKind: String?,
    val contentId: String?,
    val canonicalUrl: String,
    val displayUrl: String,
    val startSeconds: Int?,
)
