package app.callatra.android.core.push

import app.callatra.android.core.data.dto.InboxEvent

object NotificationText {
    /**
     * Turn one inbox event into a notification, or null when the event type is
     * unknown or it has nothing to deep-link to.
     * [url] always deep-links as `callatra://…`; chain links carry the post id
     * as `?m=` when the event has a post.
     */
    fun of(e: InboxEvent): NotificationSpec? {
        // A missing actor reads as "Someone"; otherwise the handle, e.g. "@sam".
        val who = e.actor?.let { "@${it.username}" } ?: "Someone"
        val chain = e.chain
        // A blank chain title falls back to the actor's display name (then handle) for direct
        // chains, or "Your chain"; no chain at all gives "CallaTra".
        val chainTitle = chain?.let { c ->
            c.title.takeIf { it.isNotBlank() }
                ?: if (c.isDirect) (e.actor?.displayName?.takeIf { it.isNotBlank() } ?: who) else "Your chain"
        } ?: "CallaTra"
        val chainUrl = chain?.let { "callatra://c/${it.slug}${e.post?.id?.let { m -> "?m=$m" } ?: ""}" }
        // Chain events share Notifier.tag(chainId), so a newer one replaces the older for that
        // chain. Friend request and accept share "friend_<actorId>". Moderation notices are tagged
        // per event, so each one stays.
        return when (e.type) {
            "post" -> {
                // False when there is no chain, which gives the non-direct wording.
                val dm = chain?.isDirect == true
                NotificationSpec(
                    channel = "chains",
                    tag = chain?.id?.let { Notifier.tag(it) } ?: "post",
                    title = chainTitle,
                    body = if (dm) "$who sent you a meme" else "$who posted a new meme",
                    url = chainUrl ?: return null,
                )
            }
            "friend_request" -> NotificationSpec(
                channel = "friends",
                tag = "friend_${e.actor?.id}",
                title = "Friend request",
                body = "$who wants to be friends",
                url = e.actor?.let { "callatra://u/${it.username}" } ?: return null,
            )
            "friend_accepted" -> NotificationSpec(
                channel = "friends",
                tag = "friend_${e.actor?.id}",
                title = "You're friends now",
                body = "$who accepted your friend request",
                url = e.actor?.let { "callatra://u/${it.username}" } ?: return null,
            )
            "chain_added" -> NotificationSpec(
                channel = "chains",
                tag = chain?.id?.let { Notifier.tag(it) } ?: "chain",
                title = chainTitle,
                body = "$who added you to a chain",
                url = chainUrl ?: return null,
            )
            "chain_visibility" -> NotificationSpec(
                channel = "chains",
                tag = chain?.id?.let { Notifier.tag(it) } ?: "chain",
                title = chainTitle,
                body = "Anyone with the link can watch this chain now",
                url = chainUrl ?: return null,
            )
            "moderation_notice" -> NotificationSpec(
                channel = "general",
                tag = "moderation_${e.id}",
                title = "A post of yours was removed",
                body = "Tap to see why and what you can do.",
                url = chain?.let { "callatra://c/${it.slug ?: ""}" } ?: "callatra://settings",
            )
            else -> null
        }
    }
}
