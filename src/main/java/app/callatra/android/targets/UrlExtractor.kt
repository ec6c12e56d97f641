package app.callatra.android.targets

import javax.inject.Inject

/**
 * Scans text for mentions of supported targets.
 *
 * Two passes over the texts (the first non-empty pass wins): explicit `http(s)://` URLs
 * anywhere, then **bare** host/path mentions ("example.org/posts/…", "github.com/owner/repo",
 * "reddit.com/r/androiddev/comments/…") as they appear in plain text. Every candidate goes through
 * [UrlNormalizer.parseInput] and the [TargetRegistry], then its canonical URL through a WebUrl
 * round-trip. TLDs are matched by shape, not by an allowlist.
 *
 * To limit false positives: no userinfo; no IP literal hosts; every detected URL is
 * trailing-punctuation-trimmed and re-checked through the resolver. Results are deduplicated by
 * canonical URL, known-structure targets ordered first, then web fallbacks in reverse order.
 */
class UrlExtractor @Inject constructor(
    private val registry: TargetRegistry,
) {
    fun extract(text: String): List<Target> = extract(listOf(text))

    /**
     * Explicit URLs are checked first; only if none validates in any of the texts are the texts
     * scanned again for bare domains. Bare mentions only surface as known-structure targets,
     * never as web cards.
     */
    fun extract(texts: List<String>): List<Target> {
        // Bound the scanned input per text.
        val capped = texts.map { it.take(MAX_TEXT) }
        val explicit = capped.flatMap { text ->
            URL.findAll(text).mapNotNull { check(trimTail(it.value)) }.toList()
        }
        // Runs only when no explicit URL validated in any text; one valid URL anywhere suppresses
        // every bare mention.
        val all = explicit.ifEmpty {
            capped.flatMap { text ->
                BARE.findAll(text).mapNotNull { check(trimTail(it.value)) }.toList()
            }.filterNot { it.isWeb } // bare mentions render as pills or nothing
        }
        // Known-structure targets before generic web cards.
        val (known, web) = all.partition { !it.isWeb }
        // distinctBy keeps the first occurrence, so a known-structure target always wins over a
        // web fallback with the same canonical URL.
        return (known + web.reversed()).distinctBy { it.canonicalUrl }
    }

    private fun check(raw: String): Target? {
        // Checked before parsing so an oversized candidate costs no normalizer or registry work.
        if (raw.length > MAX_URL_LENGTH) return null
        val parsed = UrlNormalizer.parseInput(raw) ?: return null
        if (parsed.hasUserInfo || UrlNormalizer.isIpLiteral(UrlNormalizer.asciiHost(parsed))) {
            return null
        }
        // URLs the registry can't resolve are dropped.
        val target = registry.resolve(raw) ?: return null
        // A canonical URL that WebUrl cannot parse drops the target instead of returning it
        // unchecked.
        val canonical = WebUrl.parse(target.canonicalUrl) ?: return null
        // The canonical URL can differ from the raw input, so re-check its length and host.
        if (target.canonicalUrl.length > MAX_URL_LENGTH ||
            UrlNormalizer.isIpLiteral(UrlNormalizer.asciiHost(canonical))
        ) {
            return null
        }
        return target
    }

    companion object {
        private const val MAX_URL_LENGTH = 2048
        // Bounds the scan input.
        private const val MAX_TEXT = 64 * 1024
        // Punctuation that sentences put directly after a URL, plus common wrapper closers.
        // Parentheses/brackets are balance-aware instead.
        private const val TRAILING = ".,;:!?…。、'\"»”’>"

        /**
         * Parentheses are allowed inside a match and left to trimTail's balancing, while square
         * brackets end it outright.
         */
        private val URL = Regex("""(?i)\bhttps?://[^\s<>"'{}|\\^\[\]]+""")

        // Bare host(/path); the whole match is validated by parseInput and the resolver.
        // The lookbehind keeps matches from starting after "@", "/", "." or inside a word; the
        // lookahead rejects a match that runs straight into another label or an "@". The last
        // label must be letters only, so dotted numbers like "2.5.1" don't match.
        private val BARE = Regex(
            """(?i)(?<![a-z0-9@./:_-])(?:[a-z0-9][a-z0-9-]{0,62}\.){1,6}[a-z]{2,24}""" +
                """(?:[/?#][^\s<>"'{}|\\^\[\]]*)?(?![a-z0-9@_-])""",
        )

        internal fun trimTail(raw: String): String {
            var end = raw.length
            // Balance: ")" only comes off when it closes no internal "(", likewise for "]".
            var round = raw.count { it == ')' } - raw.count { it == '(' }
            var square = raw.count { it == ']' } - raw.count { it == '[' }
            // Counts cover the whole string, so for "example.org/wiki/A_(b))" round is 1: only the
            // last ")" is dropped and the one closing "(b" stays. Stripping trailing punctuation
            // and unmatched closers can interleave in the same loop, e.g. "x.org/a)." loses both
            // the "." and the ")".
            while (end > 0) {
                val c = raw[end - 1]
                when {
                    c in TRAILING -> end--
                    c == ')' && round > 0 -> { round--; end-- }
                    c == ']' && square > 0 -> { square--; end-- }
                    else -> break
                }
            }
            return raw.substring(0, end)
        }
    }
}
