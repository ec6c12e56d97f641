/*
 * Holds fixed color tokens and picks a per-chain accent from a five-color pool by hashing the
 * chain slug.
 */
package app.callatra.android.core.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Meme Chain color tokens.
 */
object McColors {
    val ink = Color(0xFF14111C)
    val inkRaised = Color(0xFF1E1A29)
    val inkHigh = Color(0xFF2A2538)
    val outline = Color(0xFF0A0810)
    val hairline = Color(0xFF3A3450)
    val paper = Color(0xFFFFF6E5)
    val muted = Color(0xFFA89FC0)
    val mustard = Color(0xFFFFD23F)
    val bubblegum = Color(0xFFFF5FA2)
    val mint = Color(0xFF2EE6A8)
    val ultra = Color(0xFF5B6CFF)
    val tomato = Color(0xFFFF4D3D)
    val grape = Color(0xFF9B5CFF)

    /** Accent pool for chains. */
    private val accents =
        listOf(
            mustard,
            bubblegum,
            mint,
            ultra,
            grape,
        )

    /** Deterministic per-chain accent: stable across sessions and recompositions. */
    internal fun accentIndex(hash: Int): Int = (kotlin.math.abs(hash.toLong()) % accents.size).toInt()

    /**
     * The same slug always yields the same hashCode, and therefore the same accent. For example, a
     * hash of -7 becomes 7, and 7 % 5 = 2, which picks mint. Widening to Long before abs keeps
     * Int.MIN_VALUE from staying negative.
     */
    fun chainAccent(slug: String): Color = accents[accentIndex(slug.hashCode())]
}
