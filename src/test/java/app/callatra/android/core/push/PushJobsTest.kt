package app.callatra.android.core.push

import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import app.callatra.android.McAppBase
import app.callatra.android.StandInRule
import app.callatra.android.core.data.local.Prefs
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.RemoteMessage
import dagger.hilt.EntryPoints
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The push jobs a host starts without the UI: FCM calling McMessagingService, WorkManager running the inbox poll. */
@RunWith(RobolectricTestRunner::class)
class PushJobsTest {
    @get:Rule val backend = StandInRule()
    private val fx by lazy { PushFixture(backend.server) }

    @Test
    fun newTokenRegistersTheDevice() {
        val service = fx.service()
        // Signed out, a token is not registered.
        service.onNewToken("token-0")
        fx.adaWithChain()
        service.onNewToken("token-1")
        // Registration runs in the background; it is done once the prefs record it.
        val until = System.currentTimeMillis() + 20_000
        while (!service.prefs.pushDeviceRegistered && System.currentTimeMillis() < until) Thread.sleep(50)
        assertEquals(listOf(Triple(fx.backend.userId!!, service.prefs.getInstallationId(), "token-1")), backend.server.pushDevices)
        assertEquals(1, backend.server.rpcLog.count { it.name == "register_push_device" })
    }

    @Test
    fun chainPushNotifiesOnceAndNotWhileTheChainIsOpen() {
        val chain = fx.adaWithChain()
        val post = fx.bobPosts(chain.id)
        val service = fx.service()
        service.onMessageReceived(fx.chainPush(7, chain, post))
        val n = fx.shown().getValue(Notifier.tag(chain.id))
        assertEquals(NotificationChannels.CHAINS, n.channelId)
        assertEquals("Trip", n.extras.getString("android.title"))
        assertEquals("@bob posted a new meme", n.extras.getCharSequence("android.text").toString())
        // The same event again (FCM redelivers) shows nothing.
        fx.nm.cancelAll()
        service.onMessageReceived(fx.chainPush(7, chain, post))
        assertTrue(fx.shown().isEmpty())
        // A newer event for the chain being viewed shows nothing either; the dedup mark still moves.
        service.foreground.enter(chain.id)
        service.onMessageReceived(fx.chainPush(8, chain, post))
        assertTrue(fx.shown().isEmpty())
        assertEquals(8L, service.prefs.lastNotifiedEventId)
        service.foreground.leave(chain.id)
        service.onMessageReceived(fx.chainPush(9, chain, post))
        assertEquals(setOf(Notifier.tag(chain.id)), fx.shown().keys)
    }

    @Test
    fun pushPayloadRules() {
        fx.adaWithChain()
        val service = fx.service()
        fun push(vararg data: Pair<String, String>) =
            service.onMessageReceived(RemoteMessage.Builder("sender@fcm.googleapis.com").setData(mapOf(*data)).build())
        // Another schema version is dropped without moving the dedup mark.
        push("v" to "2", "event_id" to "5", "type" to "post", "url" to "callatra://home")
        assertEquals(0L, service.prefs.lastNotifiedEventId)
        assertTrue(fx.shown().isEmpty())
        // Nothing to open: no notification, but the event counts as seen.
        push("v" to "1", "event_id" to "5", "type" to "post")
        assertEquals(5L, service.prefs.lastNotifiedEventId)
        assertTrue(fx.shown().isEmpty())
        // A friend request goes to the friends channel, tagged by its event.
        push("v" to "1", "event_id" to "6", "type" to "friend_request", "title" to "Friend request", "url" to "callatra://u/bob")
        assertEquals(NotificationChannels.FRIENDS, fx.shown().getValue("event_6").channelId)
    }

    @Test
    fun pollWorkerTurnsNewInboxEventsIntoNotificationsWithASummary() {
        val chain = fx.adaWithChain()
        val factory = EntryPoints.get(fx.app, McAppBase.AppEntryPoint::class.java).workerFactory()
        fun poll(): ListenableWorker.Result =
            TestListenableWorkerBuilder.from(fx.app, InboxPollWorker::class.java).setWorkerFactory(factory).build().startWork().get()
        // The first poll only sets the baseline.
        assertEquals(ListenableWorker.Result.success(), poll())
        assertTrue(fx.shown().isEmpty())
        fx.bobPosts(chain.id)
        fx.bobPosts(chain.id)
        assertEquals(ListenableWorker.Result.success(), poll())
        val shown = fx.shown()
        assertEquals(setOf(Notifier.tag(chain.id), Notifier.GROUP), shown.keys)
        assertEquals("@bob posted a new meme", shown.getValue(Notifier.tag(chain.id)).extras.getCharSequence("android.text").toString())
        assertEquals("2 new things", shown.getValue(Notifier.GROUP).extras.getCharSequence("android.text").toString())
        // Nothing new, or only news of the chain being viewed: no further notifications.
        fx.nm.cancelAll()
        poll()
        fx.single<ForegroundChainTracker>("foregroundChainTrackerProvider").enter(chain.id)
        fx.bobPosts(chain.id)
        poll()
        assertTrue(fx.shown().isEmpty())
    }

    @Test
    fun firebaseStartsOnlyWhenItsFourSettingsAreSet() {
        fx.single<FirebaseBootstrap>("firebaseBootstrapProvider").startIfConfigured()
        assertTrue(FirebaseApp.getApps(fx.app).isEmpty())
        val prefs = fx.single<Prefs>("prefsProvider")
        val config = fx.backend.config.copy(firebaseProjectId = "p", firebaseAppId = "1:2:android:3", firebaseApiKey = "k", firebaseSenderId = "2")
        FirebaseBootstrap(fx.app, config, PushConfig(config, prefs), fx.single("pushTokenRegistrarProvider")).startIfConfigured()
        assertFalse(FirebaseApp.getApps(fx.app).isEmpty())
        FirebaseApp.getInstance().delete()
    }
}
