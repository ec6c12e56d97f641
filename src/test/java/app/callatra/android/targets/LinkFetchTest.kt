package app.callatra.android.targets

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import java.net.UnknownHostException
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Links found in shared text, short links followed through redirects, oEmbed previews. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LinkFetchTest {
    private val registry = TargetsModule.targetRegistry(ApplicationProvider.getApplicationContext())

    /** The web as the client sees it: url → (status, Location or body). */
    private val web = mutableMapOf<String, Pair<Int, String>>()
    private val fetched = mutableListOf<String>()

    // The interceptor answers in place of the network; the client keeps its PublicOnlyDns.
    private val http = SafeHttp.create { b ->
        b.addInterceptor { chain ->
            val url = chain.request().url.toString().also(fetched::add)
            val (code, text) = web[url] ?: (404 to "")
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(code).message("-")
                .apply { if (code in 300..399) header("Location", text) }
                .body((if (code in 300..399) "" else text).toResponseBody("text/html".toMediaType())).build()
        }
    }

    @Test
    fun extractorFindsLinksInSharedText() {
        val ex = UrlExtractor(registry)
        val found = ex.extract("look https://news.example.net/a?utm_source=x. and (https://www.example.org/posts/abc?utm_source=y) github.com/o/r")
        assertEquals(listOf("example" to "https://example.org/posts/abc", "web" to "https://news.example.net/a"),
            found.map { it.appId to it.canonicalUrl })
        // Bare mentions count only when no explicit URL is there, and only for apps the registry knows.
        assertEquals(listOf("https://github.com/o/r"), ex.extract("see github.com/o/r, news.example.net/a or v2.5.1").map { it.canonicalUrl })
        assertEquals(emptyList<Target>(), ex.extract("mail me@example.org or https://user@example.org/posts/abc"))
    }

    @Test
    fun shortLinkResolvesThroughRedirects() = runBlocking<Unit> {
        web["https://example.org/s/xyz"] = 302 to "/s/next"
        web["https://example.org/s/next"] = 200 to """<meta http-equiv="refresh" content="0;url=https://example.org/posts/abc">"""
        web["https://example.org/s/away"] = 301 to "https://elsewhere.example.net/posts/abc"
        val resolver = ShortLinkResolver(registry, http)

        val link = resolver.resolve("https://example.org/s/xyz")!!
        assertEquals(true to "example.org/posts/abc", link.resolved to link.label)
        assertEquals("abc", link.target.contentId)
        assertEquals(listOf("https://example.org/s/xyz", "https://example.org/s/next"), fetched)
        // A hop off the registry's hosts is never fetched, and the link stays as it was.
        assertFalse(resolver.resolve("https://example.org/s/away")!!.resolved)
        assertEquals(3, fetched.size)
        // Without the interceptor, this machine's own addresses stay out of reach.
        assertThrows(UnknownHostException::class.java) { PublicOnlyDns().lookup("localhost") }
    }

    @Test
    fun oEmbedPreviewIsFetchedAndGated() = runBlocking<Unit> {
        val target = registry.resolve("https://example.org/posts/abc")!!
        val endpoint = "https://example.org/oembed?url=https%3A%2F%2Fexample.org%2Fposts%2Fabc"
        web[endpoint] = 200 to """{"title":" A  post ","author_name":"Ann","thumbnail_url":"https://example.org/t.jpg","x":1}"""
        val client = OEmbedClient(registry, http)
        assertEquals(LinkPreview("A post", "Ann", "https://example.org/t.jpg"), client.fetch(target))
        // A thumbnail on a host the registry doesn't list is dropped; a failed fetch gives no preview.
        web[endpoint] = 200 to """{"title":"A post","thumbnail_url":"https://cdn.example.net/t.jpg"}"""
        assertEquals(LinkPreview("A post", null, null), client.fetch(target))
        web.remove(endpoint)
        assertNull(client.fetch(target))
    }
}
