package app.callatra.android.targets

import android.content.pm.PackageManager
import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.graphics.drawable.toBitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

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

/**
 * Icons are always decoded at 96x96 px, whatever [size] is, and Image then scales that bitmap to
 * [size].
 */
private const val ICON_PX = 96

/**
 * Render a mapping's identity as composable content: the app icon of [AppVisual.iconPackage] when
 * it can be loaded, otherwise a brand-color circle with the glyph. `produceState` keyed by
 * [AppVisual.iconPackage] loads the icon OFF the main thread (`withContext(Dispatchers.IO)`) so a
 * list of rows never janks.
 */
@Composable
public fun AppGlyph(
    visual: AppVisual,
    modifier: Modifier = Modifier,
    size: Dp = 32.dp,
) {
    val ctx = LocalContext.current
    // The initial value is null, so the glyph circle shows until the load finishes. Keyed on
    // iconPackage so a recycled row reloads; ctx is not a key.
    val icon by produceState<ImageBitmap?>(null, visual.iconPackage) {
        value =
            visual.iconPackage?.let { withContext(Dispatchers.IO) { loadIcon(ctx, it, ICON_PX) } }
    }
    icon?.let {
        Image(bitmap = it, contentDescription = null, modifier = modifier.size(size))
        // Early return so the fallback circle is not drawn under the icon.
        return
    }
    val bg = Color(visual.colorArgb)
    Box(
        modifier =
            modifier
                .size(size)
                .clip(CircleShape)
                .background(bg)
                .clearAndSetSemantics {},
        contentAlignment = Alignment.Center,
    ) {
        // Text is black on light backgrounds (luminance above 0.4) and white otherwise; at the
        // default 32.dp size the glyph is 16.sp.
        Text(
            text = visual.glyph,
            color = if (bg.luminance() > 0.4f) Color.Black else Color.White,
            fontSize = (size.value * 0.5f).sp,
        )
    }
}

private fun loadIcon(
    ctx: Context,
    pkg: String,
    px: Int,
): ImageBitmap? =
    try {
        ctx.packageManager.getApplicationIcon(pkg).toBitmap(px, px).asImageBitmap()
    } catch (_: PackageManager.NameNotFoundException) {
        // An uninstalled package falls back to the glyph circle; other exceptions are not caught
        // here.
        null
    }
