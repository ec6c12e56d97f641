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
