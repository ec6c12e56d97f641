/*
 * Compose pieces for one meme post: a pooled-player video view, caption painting, a source chip,
 * screens for posts without playable media, and a GIPHY badge. The player and the caption overlay
 * each call fitRect with the same constraints and video size, so the texture view and the captions
 * land on the same letterboxed rectangle. Captions are laid out by CaptionLayout in capture-pixel
 * space using a Paint-backed measurer, then drawn on a canvas scaled from capture pixels to that
 * rectangle. Because the player is pooled, the video view points the player at its texture on each
 * update and clears it on release.
 */
package app.callatra.android.core.ui.player

import android.graphics.Color as AndroidColor
import android.graphics.Paint
import android.graphics.Typeface
import android.view.TextureView
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.OpenInNew
import androidx.compose.material.icons.rounded.HideImage
import androidx.compose.material.icons.rounded.HourglassTop
import androidx.compose.material.icons.rounded.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.res.ResourcesCompat
import androidx.media3.common.Player
import app.callatra.android.R
import app.callatra.android.core.media.CaptionLayout
import app.callatra.android.core.media.CaptionMeasurer
import app.callatra.android.core.ui.theme.McColors
import app.callatra.android.core.ui.theme.McShapes
import app.callatra.android.targets.SourceChipUi
import coil3.compose.AsyncImage
import kotlin.math.roundToInt

/** The display rect the video occupies inside the container, in container pixels. */
data class FitRect(val left: Float, val top: Float, val width: Float, val height: Float)

/** Largest centered rect of the video's aspect ratio that fits the container. */
fun fitRect(containerW: Float, containerH: Float, videoW: Int, videoH: Int): FitRect {
    /**
     * A non-positive dimension means the video size is not known yet; the whole container is
     * returned, which also avoids dividing by zero below.
     */
    if (videoW <= 0 || videoH <= 0) return FitRect(0f, 0f, containerW, containerH)
    /**
     * The smaller ratio keeps both sides inside the container. For example, a 1080x1920 container
     * and a 1920x1080 video give scale = min(0.5625, 1.78) = 0.5625, so the rect is 1080x607.5 at
     * top (1920 - 607.5) / 2 = 656.25 with left 0.
     */
    val scale = minOf(containerW / videoW, containerH / videoH)
    val w = videoW * scale
    val h = videoH * scale
    return FitRect((containerW - w) / 2f, (containerH - h) / 2f, w, h)
}

/**
 * Paints top/bottom captions over the fitted video box.
 *
 * Canvas space = capture-pixel space, scaled to the fitted video rect. Text is
 * Anton (bold fallback), centered, white with a black outline, auto-fit via
 * CaptionLayout.
 */
@Composable
fun CaptionOverlay(
    top: String?,
    bottom: String?,
    videoWidth: Int,
    videoHeight: Int,
    modifier: Modifier = Modifier,
) {
    // If both captions normalize to null, the composable returns before composing anything, so it
    // adds no canvas and no semantics node.
    val topText = CaptionLayout.normalize(top)
    val bottomText = CaptionLayout.normalize(bottom)
    if (topText == null && bottomText == null) return

    val context = LocalContext.current
    // The font is loaded once per composition. An exception or a null result from getFont both end
    // in the bold default typeface.
    val typeface: Typeface = remember {
        runCatching { ResourcesCompat.getFont(context, R.font.anton_regular) }
            .getOrNull() ?: Typeface.DEFAULT_BOLD
    }
    // This one Paint is shared by the measurer and the drawing code, and both change its textSize,
    // so each user sets the properties it needs before using it.
    val paint = remember(typeface) {
        Paint(Paint.ANTI_ALIAS_FLAG).apply { this.typeface = typeface }
    }
    val measurer = remember(paint) {
        // The trial font size is set on the paint before measuring, so the returned width is in
        // capture pixels at that size.
        CaptionMeasurer { text, fontSize ->
            paint.textSize = fontSize.toFloat()
            paint.measureText(text).toDouble()
        }
    }

    BoxWithConstraints(
        modifier = modifier
            .fillMaxSize()
            .semantics { contentDescription = listOfNotNull(topText, bottomText).joinToString(". ") },
    ) {
        // This repeats the fit that MemePlayer computes from the same constraints and video size,
        // which keeps the captions aligned with the texture view.
        val container = with(LocalDensity.current) {
            fitRect(maxWidth.toPx(), maxHeight.toPx(), videoWidth, videoHeight)
        }
        // Captions are fitted against the capture box. When the player reports
        // no video size yet, fall back to the fitted rect size.
        val capW = if (videoWidth > 0) videoWidth else container.width.toInt()
        // With both fallbacks in use, capW equals the truncated fitted width, so the draw scale
        // below comes out at about 1.
        val capH = if (videoHeight > 0) videoHeight else container.height.toInt()
        // Layout runs again only when the texts or the capture size change. A change in container
        // size alone keeps the blocks and only changes the draw scale.
        val blocks = remember(topText, bottomText, capW, capH) {
            listOfNotNull(
                topText?.let { CaptionLayout.fit(CaptionLayout.display(it), capW, capH, measurer, CaptionLayout.Position.TOP) },
                bottomText?.let { CaptionLayout.fit(CaptionLayout.display(it), capW, capH, measurer, CaptionLayout.Position.BOTTOM) },
            )
        }
        Canvas(modifier = Modifier.fillMaxSize().testTag("captions")) {
            // One factor serves both axes because the fitted rect has the video's aspect ratio.
            // For example, a 720-pixel-wide capture shown 1080 pixels wide gives 1.5, so a
            // 40-pixel font is drawn 60 pixels tall.
            val scale = container.width / capW
            val canvas = drawContext.canvas.nativeCanvas
            // save and restore bracket the translate and scale so they do not affect later drawing
            // on the shared canvas.
            canvas.save()
            canvas.translate(container.left, container.top)
            canvas.scale(scale, scale)
            for (block in blocks) {
                // Font metrics depend on the text size, so the size must be set before fontMetrics
                // is read.
                paint.textSize = block.fontSize.toFloat()
                val metrics = paint.fontMetrics
                for (line in block.lines) {
                    // The glyph height (descent - ascent) is centred in the block's line height,
                    // and subtracting the negative ascent moves from the glyph top to the
                    // baseline. With lineHeight 100, ascent -80 and descent 20, the baseline is
                    // line.top + 80.
                    val baseline = (line.top +
                        (block.lineHeight - (metrics.descent - metrics.ascent)) / 2.0 -
                        metrics.ascent).toFloat()
                    // Each line is centred on its own width within the block's box.
                    val x = (block.boxLeft + (block.boxWidth - line.width) / 2.0).toFloat()
                    // Black outline then white fill.
                    paint.style = Paint.Style.STROKE
                    // The stroke is drawn first so the white fill covers its inner half and only
                    // an outer black rim stays visible. A round join keeps sharp glyph corners
                    // from forming spikes.
                    paint.strokeWidth = block.strokeWidth.toFloat()
                    paint.strokeJoin = Paint.Join.ROUND
                    paint.color = AndroidColor.BLACK
                    canvas.drawText(line.text, x, baseline, paint)
                    paint.style = Paint.Style.FILL
                    paint.color = AndroidColor.WHITE
                    canvas.drawText(line.text, x, baseline, paint)
                }
            }
            // Restores the transform saved above.
            canvas.restore()
        }
    }
}

/**
 * Source chip. Tappable when [onOpen] is given; the open icon shows only when
 * the source also has a URL. Label is one line, ellipsized.
 */
@Composable
fun SourceChip(ui: SourceChipUi, onOpen: (() -> Unit)?, modifier: Modifier = Modifier) {
    // Only controls the open icon; the click modifier tests onOpen itself.
    val clickable = onOpen != null
    Row(
        modifier = modifier
            .heightIn(min = 40.dp) // 40dp touch target
            .widthIn(max = 260.dp)
            .clip(McShapes.pill)
            .background(McColors.ultra)
            .border(2.dp, McColors.outline, McShapes.pill)
            .then(if (onOpen != null) Modifier.clickable(onClick = onOpen) else Modifier)
            .padding(horizontal = 12.dp, vertical = 6.dp)
            .semantics {
                // Reads, for example, "Source: label on subtitle. action". When subtitle is null,
                // the " on ..." part is left out.
                contentDescription = "Source: ${ui.label}${ui.subtitle?.let { " on $it" } ?: ""}. ${ui.actionLabel}"
            }
            .testTag("source-chip"),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // The weight with fill = false lets the text column shrink under the 260dp cap so the icon
        // keeps its space, without stretching short labels.
        Column(Modifier.weight(1f, fill = false)) {
            Text(
                text = ui.label,
                color = McColors.paper,
                style = MaterialTheme.typography.labelLarge,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // The subtitle line is added only when there is one; it is limited to one line but has
            // no ellipsis setting.
            ui.subtitle?.let {
                Text(
                    text = it,
                    color = McColors.paper.copy(alpha = 0.8f),
                    style = MaterialTheme.typography.labelSmall,
                    maxLines = 1,
                )
            }
        }
        // The open icon needs both a tap handler and a URL; a clickable chip without a URL shows
        // no icon.
        if (clickable && ui.url != null) {
            Spacer(Modifier.width(6.dp))
            Icon(
                imageVector = Icons.AutoMirrored.Rounded.OpenInNew,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = McColors.paper,
            )
        }
    }
}

/**
 * Tombstone / processing UI for post states without playable media: hidden,
 * removed, deleted, and any other state shown as still being checked.
 */
@Composable
fun TombstoneCard(state: String, isAuthor: Boolean, modifier: Modifier = Modifier) {
    // state is matched exactly. Any other value, including unknown ones, gets the processing copy.
    // isAuthor changes only the body text of the hidden and processing cases.
    val (icon, title, body) = when (state) {
        "hidden" -> Triple(
            Icons.Rounded.VisibilityOff,
            "Hidden for review",
            if (isAuthor) "People reported this meme. It's hidden while we take a look."
            else "This meme is hidden while we review a report.",
        )
        "removed" -> Triple(
            Icons.Rounded.VisibilityOff,
            "Removed",
            "This meme broke the community rules and was removed.",
        )
        "deleted" -> Triple(
            Icons.Rounded.HideImage,
            "Deleted",
            "This meme was deleted.",
        )
        else -> Triple( // processing
            Icons.Rounded.HourglassTop,
            "Checking video",
            if (isAuthor) "Checking your video, it'll show for everyone in a moment."
            else "This video is still being checked.",
        )
    }
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(McColors.ink)
            .testTag("post-state:$state"),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            modifier = Modifier.padding(32.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Icon(
                imageVector = icon,
                contentDescription = null,
                tint = McColors.muted,
                modifier = Modifier.size(48.dp),
            )
            Text(
                text = title.uppercase(),
                color = McColors.paper,
                style = MaterialTheme.typography.headlineMedium,
            )
            Text(
                text = body,
                color = McColors.muted,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyLarge,
            )
        }
    }
}

/** Tile shown for a remote clip that can't be played, with the reason. */
@Composable
fun RemoteUnavailableTile(provider: String, reason: String, modifier: Modifier = Modifier) {
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(McColors.inkRaised)
            .testTag("remote-unavailable"),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            modifier = Modifier.padding(32.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Icon(
                imageVector = Icons.Rounded.HideImage,
                contentDescription = null,
                tint = McColors.muted,
                modifier = Modifier.size(44.dp),
            )
            Text(
                text = "This ${provider.uppercase()} clip can't be shown",
                color = McColors.paper,
                style = MaterialTheme.typography.titleMedium,
                textAlign = TextAlign.Center,
            )
            Text(
                text = reason,
                color = McColors.muted,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}

/** "Powered by GIPHY" attribution badge. */
@Composable
fun PoweredByGiphy(modifier: Modifier = Modifier) {
    Box(
        modifier = modifier
            .background(Color.Black.copy(alpha = 0.7f), McShapes.xs)
            .padding(horizontal = 8.dp, vertical = 3.dp)
            .testTag("giphy-attribution"),
        contentAlignment = Alignment.TopStart,
    ) {
        Text(
            text = "Powered by GIPHY",
            color = Color.White,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}

/**
 * Plays one clip on [player], a pooled player the caller has already loaded, inside the video's
 * fitted rect. The poster shows until the first frame is drawn; the captions are painted on top
 * unless they are already burned into the video. [playing] starts and pauses playback; a tap
 * calls [onTap].
 */
@Composable
fun MemePlayer(
    player: Player,
    videoWidth: Int,
    videoHeight: Int,
    playing: Boolean,
    modifier: Modifier = Modifier,
    posterUrl: String? = null,
    captionTop: String? = null,
    captionBottom: String? = null,
    onTap: (() -> Unit)? = null,
) {
    // The pool reuses players across pages, so play state follows whichever page holds it now.
    LaunchedEffect(player, playing) { player.playWhenReady = playing }
    // Keyed to the player, so switching to another player brings the poster back until that player
    // reports a new first frame.
    var firstFrame by remember(player) { mutableStateOf(false) }
    // The listener is tied to the current player. When the player changes, the old listener is
    // removed before a new one is added.
    DisposableEffect(player) {
        val listener = object : Player.Listener {
            override fun onRenderedFirstFrame() { firstFrame = true }
        }
        player.addListener(listener)
        onDispose { player.removeListener(listener) }
    }
    BoxWithConstraints(
        modifier
            .fillMaxSize()
            .background(Color.Black)
            .then(if (onTap != null) Modifier.clickable(onClick = onTap) else Modifier)
            .testTag("meme-player"),
    ) {
        val density = LocalDensity.current
        // The same rect that CaptionOverlay computes on its own, so video and captions stay
        // aligned.
        val rect = with(density) { fitRect(maxWidth.toPx(), maxHeight.toPx(), videoWidth, videoHeight) }
        // The offset is applied in pixels through the lambda, while size needs dp, hence the
        // density conversions.
        Box(
            Modifier
                .offset { IntOffset(rect.left.roundToInt(), rect.top.roundToInt()) }
                .size(with(density) { rect.width.toDp() }, with(density) { rect.height.toDp() }),
        ) {
            // update runs after creation and on later recompositions, each time attaching the
            // texture again. onRelease detaches this view when the AndroidView leaves composition.
            AndroidView(
                factory = { TextureView(it) },
                modifier = Modifier.fillMaxSize(),
                // Another page may have taken this pooled player's output meanwhile, so each
                // update points it back at this page's view.
                update = { player.setVideoTextureView(it) },
                onRelease = { player.clearVideoTextureView(it) },
            )
            // The poster covers the texture only before the first rendered frame and only when a
            // URL is given. Fit inside the fitted box keeps it aligned with the video.
            if (!firstFrame && posterUrl != null) {
                AsyncImage(
                    model = posterUrl,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Fit,
                )
            }
        }
        // The overlay receives the full player area and fits the video rect itself, rather than
        // being placed inside the offset box.
        CaptionOverlay(captionTop, captionBottom, videoWidth, videoHeight)
    }
}
