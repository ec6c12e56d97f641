/*
 * Feeds DeepLinkParser app-scheme, web, token-bearing and auth-callback URIs with fixed hosts, a
 * fixed clock and debug off. Each result is one of four kinds: Open with a route, External for
 * links left to the browser, Rejected with a reason, or null for links that are dropped.
 */
package app.callatra.android.core.nav

import app.callatra.android.core.nav.DeepLink.Open
import app.callatra.android.core.nav.DeepLink.Reason
import app.callatra.android.core.nav.DeepLink.Rejected
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The link shapes the app writes (notifications, shortcuts, share links, auth redirects) and the ones it refuses. */
class DeepLinkParserTest {
    private val hosts = DeepLinkHosts("app.example.org", "https://web.example.org")
    private val slug = "AbCdEfGh2345"
    private val post = "0f8e2a4c-1b3d-4e5f-8a9b-0c1d2e3f4a5b"
    private val now = 10_000_000L

    /**
     * Defaults to the cloud env with no pending auth request; nowMs is fixed so the TTL checks
     * below are exact.
     */
    private fun parse(uri: String, env: String = "cloud", pendingAt: Long? = null) =
        DeepLinkParser.parse(uri, hosts, env, debug = false, pendingAuthAtMs = pendingAt, nowMs = now)

    @Test
    fun appSchemeLinksOpenTheirScreens() {
        assertEquals(Open(ChainRoute(slug, post)), parse("callatra://c/$slug?m=$post"))
        assertEquals(Open(ChainRoute(slug, null, openComposer = true)), parse("callatra://c/$slug/reply"))
        // An invalid message id drops only the message, and the chain still opens.
        assertEquals(Open(ChainRoute(slug, null)), parse("callatra://c/$slug?m=not-a-uuid"))
        assertEquals(Open(ProfileRoute("ada_99")), parse("callatra://u/ada_99"))
        // An uppercase post id in a queue link is accepted and read back in lowercase.
        assertEquals(Open(QueuePlayerRoute(slug, post)), parse("callatra://queue/$slug/${post.uppercase()}"))
        assertEquals(Open(HomeRoute), parse("callatra://home"))
        assertEquals(Open(SettingsRoute), parse("callatra://settings"))
        // Ids outside their patterns open nothing.
        assertNull(parse("callatra://c/AbCdEfGh234O"))
        assertNull(parse("callatra://u/Ada"))
        assertNull(parse("callatra://queue/$slug"))
        // An explicit port on the app scheme makes the link open nothing.
        assertNull(parse("callatra://c:80/$slug"))
    }

    @Test
    fun webLinksOfOwnOriginsOpen_othersGoOut() {
        assertEquals(Open(ChainRoute(slug, post)), parse("https://web.example.org/c/$slug/?m=$post"))
        // Host case is ignored and :443 counts as the default https port; a trailing slash after
        // the slug is accepted as well.
        assertEquals(Open(ProfileRoute("ada_99")), parse("https://APP.example.org:443/u/ada_99"))
        // Another port, scheme or unknown path is not ours to open.
        for (u in listOf("https://web.example.org:8443/c/$slug", "http://app.example.org/c/$slug",
            "https://web.example.org/about", "http://localhost:3000/c/$slug")) {
            assertEquals(u, DeepLink.External(u), parse(u))
        }
        // The local env treats the localhost web origin as its own.
        assertEquals(Open(ChainRoute(slug, null)), parse("http://localhost:3000/c/$slug", env = "local"))
        // A web=1 link to an own origin, userinfo in the authority, and other schemes all give
        // null, so the link is neither opened nor sent out.
        assertNull(parse("https://web.example.org/c/$slug?web=1"))
        assertNull(parse("https://user@web.example.org/c/$slug"))
        assertNull(parse("ftp://web.example.org/c/$slug"))
    }

    @Test
    fun tokenBearingLinksAreRejected() {
        // Token names are found after percent-decoding, twice in the case of access%255Ftoken,
        // both in the fragment and in the query of own links. A token also takes precedence over
        // web=1.
        for (u in listOf("callatra://c/$slug#access_token=x", "https://web.example.org/c/$slug?refresh%5Ftoken=x",
            "https://web.example.org/c/$slug?a=access%255Ftoken", "https://web.example.org/c/$slug?web=1&access_token=x",
            "https://elsewhere.example/#refresh_token=x")) {
            assertEquals(u, Rejected(Reason.TOKEN_IN_URL), parse(u))
        }
        // A foreign site's own query is its business: only the fragment is swept.
        assertEquals(DeepLink.External("https://elsewhere.example/?access_token=x"), parse("https://elsewhere.example/?access_token=x"))
    }

    @Test
    fun authCallbacksNeedTheirTargetACodeAndAPendingRequest() {
        val appLink = "https://app.example.org/auth/callback/app?code=abc&type=recovery"
        assertEquals(DeepLink.AuthCallback("abc", recovery = true), parse(appLink, pendingAt = now - 1000))
        assertEquals(Rejected(Reason.AUTH_NOT_PENDING), parse(appLink))
        // A request made exactly PENDING_AUTH_TTL_MS ago counts as expired, so the window is
        // strict.
        assertEquals(Rejected(Reason.AUTH_NOT_PENDING), parse(appLink, pendingAt = now - DeepLinkParser.PENDING_AUTH_TTL_MS))
        // A repeated code parameter counts as no code.
        assertEquals(Rejected(Reason.AUTH_NO_CODE), parse("https://app.example.org/auth/callback/app?code=a&code=b", pendingAt = now))
        assertEquals(Rejected(Reason.AUTH_WRONG_TARGET), parse(appLink, env = "local", pendingAt = now))
        // The local build's redirect is the app scheme.
        val local = "callatra://auth/callback?code=abc"
        assertEquals(DeepLink.AuthCallback("abc", recovery = false), parse(local, env = "local", pendingAt = now))
        // Each env accepts only its own callback target: the https app link in cloud and the app
        // scheme in local.
        assertEquals(Rejected(Reason.AUTH_WRONG_TARGET), parse(local, pendingAt = now))
    }
}
