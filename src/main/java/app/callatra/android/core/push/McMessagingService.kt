package app.callatra.android.core.push

import app.callatra.android.core.data.local.Prefs

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import dagger.hilt.android.AndroidEntryPoint

import javax.inject.Inject

/**
 * Receives push messages: records the event, tells [InboxSync] that the inbox
 * changed, and shows a system notification built from the payload unless the
 * user is already looking at the chain it is about.
 */
@AndroidEntryPoint(FirebaseMessagingService::class)
class McMessagingService : Hilt_McMessagingService() {
    @Inject lateinit var registrar: PushTokenRegistrar
    @Inject lateinit var sync: InboxSync
    @Inject lateinit var foreground: ForegroundChainTracker
    @Inject lateinit var notifier: Notifier
    @Inject lateinit var prefs: Prefs

    override fun onNewToken(token: String) {
        registrar.register(token)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        // Payloads that don't parse are dropped without moving the dedup mark.
        val payload = PushPayload.parse(message.data) ?: return

        // Deduplicate by event id: a push that was already handled does nothing.
        if (payload.eventId <= prefs.lastNotifiedEventId) return
        // This is recorded before the foreground and URL checks, so a suppressed push is not shown
        // on redelivery either. An older id arriving after a newer one is dropped too.
        prefs.lastNotifiedEventId = payload.eventId

        // The inbox is refreshed even when no notification follows.
        sync.changed()

        // Never interrupt the user looking at the very thing that changed.
        if (payload.chainId != null && payload.chainId == foreground.chainId.value) return

        val url = payload.url ?: return
        // Any other type, including unknown ones, goes to the chains channel.
        val channel = when (payload.type) {
            "friend_request", "friend_accepted" -> NotificationChannels.FRIENDS
            "moderation_notice" -> NotificationChannels.GENERAL
            else -> NotificationChannels.CHAINS
        }
        notifier.show(
            listOf(
                NotificationSpec(
                    channel = channel,
                    tag = payload.chainId?.let { Notifier.tag(it) } ?: "event_${payload.eventId}",
                    title = payload.title ?: "CallaTra",
                    body = payload.body.orEmpty(),
                    url = url,
                ),
            ),
        )
    }
}
