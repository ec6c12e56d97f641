package app.callatra.android.core.push

/**
 * What to render as a system notification: the channel, the tag that groups or
 * replaces notifications, the text, and the URL to open.
 */
data class NotificationSpec(val channel: String, val tag: String, val title: String, val body: String, val url: String)
