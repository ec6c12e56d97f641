/*
 * Immutable value pairing an event id with banner text and a url.
 */
package app.callatra.android.core.push

data class InAppBanner(val eventId: Long, val text: String, val url: String)
