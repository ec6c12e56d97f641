package app.callatra.android.targets

/** oEmbed preview of a target; every field is already cleaned and may be missing. */
data class LinkPreview(val title: String?, val author: String?, val thumbUrl: String?)
