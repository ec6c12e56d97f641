/*
 * Turns a flat FCM data map into a PushPayload, returning null unless the schema version is "1"
 * and the event id parses as a Long.
 */
package app.callatra.android.core.push

/**
 * The FCM data-message payload — flat top-level string keys only.
 */
data class PushPayload(
    val eventId: Long,
    val type: String,
    val title: String?,
    val body: String?,
    val url: String?,
    val chainId: String?,
) {
    companion object {
        fun parse(data: Map<String, String>): PushPayload? {
            if (data["v"] != "1") return null // only schema version 1 is understood
            // event_id is the only required key, so a value of "abc" or an absent key drops the
            // message.
            val id = data["event_id"]?.toLongOrNull() ?: return null
            // A missing type becomes an empty string, while the other absent keys stay null.
            return PushPayload(
                eventId = id,
                type = data["type"] ?: "",
                title = data["title"],
                body = data["body"],
                url = data["url"],
                chainId = data["chain_id"],
            )
        }
    }
}
