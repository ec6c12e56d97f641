package app.callatra.android.targets

import java.net.Inet4Address
import java.net.InetAddress
import java.net.UnknownHostException

import okhttp3.Dns

/**
 * Dns that treats a host as unresolvable unless every address it resolves to
 * is public: private, loopback, link-local, ULA, multicast, "this network",
 * documentation and other special-purpose ranges are rejected.
 */
class PublicOnlyDns(private val delegate: Dns = Dns.SYSTEM) : Dns {
    override fun lookup(hostname: String): List<InetAddress> {
        val resolved = delegate.lookup(hostname)
        // An empty answer throws too, so callers never receive an empty list.
        if (resolved.isEmpty() || resolved.any { !isPublic(it) }) {
            // Mixed answers are rejected entirely, so a public + private pair
            // is never partially dialed.
            throw UnknownHostException("$hostname has no public address")
        }
        return resolved
    }

    companion object {
        fun isPublic(a: InetAddress): Boolean {
            // Masking turns signed bytes into 0..255, e.g. byte -64 becomes 192.
            val b = IntArray(a.address.size) { a.address[it].toInt() and 0xff }
            // Three octets suffice because every blocked v4 range is a /24 or wider.
            if (a is Inet4Address) return isPublicV4(b[0], b[1], b[2])
            // ::ffff:0:0/96 dials the v4 host, so the same policy must see the
            // embedded address.
            val v4Mapped = (0..9).all { b[it] == 0 } && b[10] == 0xff && b[11] == 0xff
            // NAT64's well-known prefix 64:ff9b::/96 carries the v4 host in the
            // last four bytes, behind eight zero bytes.
            val nat64WellKnown = b[0] == 0x00 && b[1] == 0x64 && b[2] == 0xff && b[3] == 0x9b &&
                (4..11).all { b[it] == 0 }
            if (v4Mapped || nat64WellKnown) return isPublicV4(b[12], b[13], b[14])
            // Only global unicast (2000::/3) counts, minus 2001::/23,
            // 2001:db8::/32, 2002::/16 and 3fff::/16.
            if ((b[0] and 0xe0) != 0x20) return false
            // Two bytes form one 16-bit group, e.g. 0x20 and 0x01 give 0x2001; word1 below 0x0200
            // is 2001::/23.
            val word0 = (b[0] shl 8) or b[1]
            val word1 = (b[2] shl 8) or b[3]
            return !(
                (word0 == 0x2001 && (word1 == 0x0db8 || word1 < 0x0200)) ||
                    word0 == 0x2002 || word0 == 0x3fff
            )
        }

        /**
         * a < 224 excludes multicast and everything above it, including 255.255.255.255.
         */
        private fun isPublicV4(a: Int, b: Int, c: Int) =
            a != 0 && a != 10 && a != 127 &&
            a < 224 &&
            !(a == 100 && b in 64..127) &&
            !(a == 169 && b == 254) &&
            !(a == 172 && b in 16..31) &&
            !(a == 192 && b == 168) &&
            !(a == 192 && b == 0 && (c == 0 || c == 2)) &&
            !(a == 198 && (b == 18 || b == 19)) &&
            !(a == 198 && b == 51 && c == 100) &&
            !(a == 203 && b == 0 && c == 113)
    }
}
