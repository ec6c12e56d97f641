package app.callatra.android.targets

/**
 * Deterministic identity for a shelf icon: glyph and color are derived from the target or
 * registry app label and brand color.
 *
 * Color is the brand hex (`#RRGGBB`, made opaque) when it is well-formed, otherwise the neutral
 * gray `#6B7280`. An unknown registry app gets a "Web" visual in the neutral color.
 *
 * Glyph = the first letter/digit of the label, upper-cased; `"?"` only if the label has
 * no letter/digit at all.
 */
object AppVisuals {
    private const val NEUTRAL: Long = 0xFF6B7280
    private val HEX = Regex("""#[0-9A-Fa-f]{6}""")

    /**
     * Visual for the given target; [facts] picks the first visible package as the icon package.
     */
    fun of(target: Target, facts: PackageFacts): AppVisual = AppVisual(
        label = target.label,
        glyph = glyph(target.label),
        colorArgb = color(target.brandColor),
        iconPackage = target.packages.firstOrNull { facts.isVisible(it) },
    )

    /**
     * Visual for a registry app; falls back to a "Web" visual when [appId] is not in [registry].
     */
    fun of(appId: String, registry: TargetRegistry, facts: PackageFacts): AppVisual {
        val app = registry.app(appId)
        return if (app == null) {
            AppVisual("Web", glyph("Web"), NEUTRAL, iconPackage = null)
        } else {
            AppVisual(
                label = app.label,
                glyph = glyph(app.label),
                colorArgb = color(app.brandColor),
                iconPackage = app.packages.firstOrNull { facts.isVisible(it) },
            )
        }
    }

    fun glyph(label: String): String {
        var i = 0
        while (i < label.length) {
            val cp = label.codePointAt(i)
            // codePointAt keeps a surrogate pair whole, so a letter outside the BMP is not split.
            // For example, "  hello" gives "H".
            if (Character.isLetterOrDigit(cp)) return String(Character.toChars(cp)).uppercase()
            // Step by one or two chars, so i always lands on a code point boundary.
            i += Character.charCount(cp)
        }
        return "?"
    }

    /**
     * The regex must match the whole string. "#1DA1F2" gives 0xFF1DA1F2, while "#FFF" or "1DA1F2"
     * gives NEUTRAL. Six hex digits fit in a Long, so toLong cannot overflow.
     */
    fun color(brand: String?): Long = brand?.takeIf { HEX.matches(it) }
        ?.let { (0xFF000000L or it.substring(1).toLong(16)) }
        ?: NEUTRAL
}
