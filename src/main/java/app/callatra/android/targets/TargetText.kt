package app.callatra.android.targets

object TargetText {
    private const val MAX_SCAN = 8_192
    private val SPACES = Regex(" +")

    /**
     * Normalize untrusted remote text for UI display (remove control / bidi / zero-width /
     * private-use / unassigned characters, collapse whitespace); cap to [max] code points.
     * null if nothing displayable remains.
     */
    fun clean(raw: String?, max: Int): String? {
        if (raw == null) return null
        val b = StringBuilder()
        var i = 0
        // Input is cut after about MAX_SCAN UTF-16 units. A surrogate pair straddling the limit is
        // still read whole.
        while (i < raw.length && i < MAX_SCAN) {
            val cp = Character.codePointAt(raw, i); i += Character.charCount(cp)
            when (Character.getType(cp)) {
                Character.LINE_SEPARATOR.toInt(), Character.SPACE_SEPARATOR.toInt(),
                Character.PARAGRAPH_SEPARATOR.toInt(), Character.CONTROL.toInt() -> b.append(' ')
                Character.FORMAT.toInt() -> when (cp) {      // bidi/isolate/deprecated: strip
                    0x200C, 0x200D -> b.appendCodePoint(cp)  // keep ZWNJ/ZWJ (emoji sequences + Persian)
                }                                            // everything else strips
                Character.SURROGATE.toInt(), Character.PRIVATE_USE.toInt(),
                Character.UNASSIGNED.toInt() -> Unit         // lone surrogates, private use, unassigned: drop
                else -> b.appendCodePoint(cp)
            }
        }
        val s = SPACES.replace(b, " ").trim()
        // The cap counts code points, so surrogate pairs are never split. With max 3, "ab😀cd"
        // becomes "ab😀".
        val capped = if (s.codePointCount(0, s.length) <= max) s
        else s.substring(0, s.offsetByCodePoints(0, max)).trim()
        return capped.takeIf { it.any { c -> c != ' ' && c != '\u200C' && c != '\u200D' } }   // nothing but joiners/spaces → null
    }
}
