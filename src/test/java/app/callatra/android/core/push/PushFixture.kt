package app.callatra.android.core.push

import android.Manifest
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import androidx.test.core.app.ApplicationProvider
import app.callatra.android.appSingleton
import app.callatra.android.core.data.Backend
import app.callatra.android.core.data.dto.Chain
import com.google.firebase.messaging.RemoteMessage
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.supabase.SupabaseStandIn

/**
 * Set-up shared by the push tests: Ada signed in through the app's own Backend with her link chain "Trip",
 * and Bob, who posts into it with his own session over the stand-in's HTTP API, as another phone would.
 */
internal class PushFixture(private val server: SupabaseStandIn) {
    val app: Application = ApplicationProvider.getApplicationContext()
    val backend: Backend by lazy { single("backendProvider") }
    private val pw = "secret-pass"

    init {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    /** The graph exposes these singletons to no entry point, so the test reads the component's provider. */
    fun <T> single(provider: String): T = appSingleton(provider)

    /** Bob onboarded and signed out, then Ada onboarded and signed in, owning the link chain "Trip". */
    fun adaWithChain(): Chain = runBlocking {
        onboard("bob"); backend.signOut(); onboard("ada")
        backend.createChain("Trip", "link").chain
    }

    private suspend fun onboard(name: String) {
        backend.signUp("$name@example.com", pw)
        backend.setUsername(name)
        backend.acceptTerms(backend.appConfig().requiredTermsVersion)
    }

    /** Bob posts a GIPHY meme into [chainId] with his own session; returns the post id. */
    fun bobPosts(chainId: String): String {
        val token = Json.parseToJsonElement(post("/auth/v1/token?grant_type=password", """{"email":"bob@example.com","password":"$pw"}""", null))
            .jsonObject["access_token"]!!.jsonPrimitive.content
        val id = UUID.randomUUID().toString()
        post("/rest/v1/rpc/create_posts", """{"p_input":{"content":{"kind":"meme","media":{"kind":"remote","provider":"giphy",
            "provider_item_id":"clip1"},"captions_burned":false,"source":{"kind":"giphy"}},"targets":[{"post_id":"$id","chain_id":"$chainId"}]}}""", token)
        return id
    }

    private fun post(path: String, body: String, bearer: String?): String {
        val c = URL(server.url + path).openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        c.setRequestProperty("apikey", server.anonKey)
        c.setRequestProperty("Authorization", "Bearer ${bearer ?: server.anonKey}")
        c.outputStream.use { it.write(body.toByteArray()) }
        return c.inputStream.use { it.readBytes().decodeToString() }
    }

    /** McMessagingService created as the host creates it when FCM delivers. */
    fun service(): McMessagingService = Robolectric.buildService(McMessagingService::class.java).create().get()

    /** A data message as the push dispatcher sends it for a post in [chain]. */
    fun chainPush(eventId: Long, chain: Chain, postId: String): RemoteMessage = RemoteMessage.Builder("sender@fcm.googleapis.com")
        .setData(mapOf("v" to "1", "event_id" to "$eventId", "type" to "post", "title" to chain.title, "body" to "@bob posted a new meme",
            "url" to "callatra://c/${chain.slug}?m=$postId", "chain_id" to chain.id))
        .build()

    /** The notifications shown now, by tag. */
    fun shown(): Map<String?, Notification> = nm.activeNotifications.associate { it.tag to it.notification }

    val nm: NotificationManager get() = app.getSystemService(NotificationManager::class.java)!!
}
