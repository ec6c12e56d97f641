/*
 * Checks that WebUrl.parse normalizes http(s) addresses as the expected href or host strings show,
 * refuses bad input with null, and reads query parameters and resolves relative references.
 */
package app.callatra.android.targets

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** http(s) URLs as link targets read them: hosts, ports, IPv4 forms, dot segments, queries. */
class WebUrlTest {
    private fun href(s: String) = WebUrl.parse(s)?.href

    @Test
    fun parsesAndNormalizes() {
        // Surrounding spaces are trimmed, scheme and host are lowercased, the default port 443 is
        // dropped, ./ and b/../ are removed, and the space in the query becomes %20.
        assertEquals("https://example.com/a/c?q=1%202#f", href(" HTTPS://Example.COM:443/a/./b/../c?q=1 2#f "))
        // Backslashes count as slashes, and %2e%2E is an encoded .. segment, so it removes x and
        // keeps the trailing slash.
        assertEquals("https://example.com/a/b/", href("https:\\\\example.com\\a\\b\\x\\%2e%2E"))
        assertEquals("http://example.com:8080/", href("http://example.com:08080"))
        assertEquals("http://[::1]:81/", href("http://[::1]:81"))
        assertEquals("http://[::ffff:7f00:1]/", href("http://[::ffff:127.0.0.1]/"))
        assertTrue(WebUrl.parse("http://u:p@example.com/")!!.hasUserInfo)
        for (bad in listOf("ftp://example.com/", "example.com/a", "https://", "https://exa mple.com/",
            "https://example.com:65536/", "https://example.com:8a/")) {
            assertNull(bad, WebUrl.parse(bad))
        }
    }

    @Test
    fun ipv4FormsBecomeDottedQuads() {
        // 0x7f.1 puts 1 in the last three bytes, 2130706433 is 127·2^24 + 1, and 127.1 fills the
        // gap with zeros.
        for (s in listOf("127.0.0.1", "0x7f.1", "0177.0.0.1", "2130706433", "0x7F000001", "127.1")) {
            assertEquals(s, "127.0.0.1", WebUrl.parse("http://$s/")?.host)
        }
        assertEquals("0.0.0.0", WebUrl.parse("http://0x/")?.host)
        assertNull(WebUrl.parse("http://1.2.3.256/"))
        assertNull(WebUrl.parse("http://1.2.3.4.5/"))
        // The leading 0 marks octal, and 9 is not an octal digit.
        assertNull(WebUrl.parse("http://09.1.1.1/"))
    }

    @Test
    fun queriesAndRelativeLocations() {
        val u = WebUrl.parse("https://example.com/a/b?x=1&y=a+b&z=%41%C3%A9&x=2")!!
        assertEquals("1", u.param("x"))
        assertEquals("a b", u.param("y"))
        assertEquals("Aé", u.param("z"))
        assertNull(u.param("w"))
        assertEquals("https://example.com/a/c", u.resolve("c")?.href)
        assertEquals("https://example.com/d?k", u.resolve("../d?k")?.href)
        assertEquals("https://other.example/", u.resolve("//other.example")?.href)
        assertEquals("https://example.com/a/b?n=1", u.resolve("?n=1")?.href)
    }
}
