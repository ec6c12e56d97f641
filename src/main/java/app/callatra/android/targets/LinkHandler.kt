package app.callatra.android.targets

/** A non-browser app that handles a link, with its display [label]. */
data class LinkHandler(val packageName: String, val label: String)
