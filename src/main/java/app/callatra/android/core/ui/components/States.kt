package app.callatra.android.core.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CloudOff
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import app.callatra.android.core.ui.theme.McColors
import app.callatra.android.core.ui.theme.McShapes
import app.callatra.android.core.ui.theme.sticker

/** A failure in place of a screen's content, with a Retry button when [onRetry] is given. */
@Composable
fun ErrorState(
    message: String,
    onRetry: (() -> Unit)?,
    title: String = "Something went wrong",
) {
    // fillMaxSize with spacedBy(12.dp, CenterVertically) centres the whole group vertically on the
    // screen, keeping 12dp between items.
    Column(
        Modifier.fillMaxSize().padding(32.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(title, style = MaterialTheme.typography.titleLarge, color = McColors.paper, textAlign = TextAlign.Center)
        Text(message, style = MaterialTheme.typography.bodyLarge, color = McColors.muted, textAlign = TextAlign.Center)
        // Without onRetry only the title and message show.
        if (onRetry != null) StickerButton("Retry", onRetry)
    }
}

/** What an empty list shows: an [emoji], a title, a line of [body], and an optional call to action. */
@Composable
fun EmptyState(
    title: String,
    body: String,
    emoji: String? = null,
    cta: String? = null,
    onCta: (() -> Unit)? = null,
) {
    // Unlike ErrorState, this fills only the width, so it sits in the flow of the surrounding
    // layout with 48dp above and below.
    Column(
        Modifier.fillMaxWidth().padding(horizontal = 32.dp, vertical = 48.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        emoji?.let { Text(it, style = MaterialTheme.typography.displayLarge) }
        Text(title, style = MaterialTheme.typography.titleLarge, color = McColors.paper, textAlign = TextAlign.Center)
        Text(body, style = MaterialTheme.typography.bodyLarge, color = McColors.muted, textAlign = TextAlign.Center)
        // The button needs both a label and a callback; either one alone draws nothing.
        if (cta != null && onCta != null) StickerButton(cta, onCta)
    }
}

/** A spinner centred in the whole space, while a screen has nothing to show yet. */
@Composable
fun FullScreenLoading() {
    // A bare spinner over the whole space, unlike LoadingSticker's labelled pill.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = McColors.mustard)
    }
}

/** A centred sticker with a spinner and an optional [label] ("Loading friends…"). */
@Composable
fun LoadingSticker(label: String? = null) {
    Box(Modifier.fillMaxSize().padding(32.dp), contentAlignment = Alignment.Center) {
        // sticker comes before padding, so the padding lies inside the pill's fill and outline;
        // the sticker is never pressed here.
        Row(
            Modifier.sticker(fill = McColors.inkHigh, shape = McShapes.pill).padding(horizontal = 18.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            CircularProgressIndicator(Modifier.size(20.dp), color = McColors.mustard, strokeWidth = 2.dp)
            // With no label, the pill holds only the spinner.
            label?.let { Text(it, style = MaterialTheme.typography.labelLarge, color = McColors.paper) }
        }
    }
}

/** A strip saying the device is offline; nothing while online. */
@Composable
fun OfflineBanner(offline: Boolean) {
    // The early return emits nothing, so the strip takes no space while online.
    if (!offline) return
    Row(
        Modifier.fillMaxWidth().background(McColors.tomato).padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The icon is decorative; the text states the offline condition.
        Icon(Icons.Rounded.CloudOff, contentDescription = null, modifier = Modifier.size(18.dp), tint = McColors.outline)
        Text("You're offline", style = MaterialTheme.typography.labelLarge, color = McColors.outline)
    }
}

/** A small round count badge, e.g. pending requests on a tab. */
@Composable
fun UnreadBadge(count: Int, modifier: Modifier = Modifier) {
    // The 20dp minimum with a circle shape gives a round badge for one digit. Longer counts widen
    // it, and CircleShape then draws a pill, so 150 gives a wider pill.
    Box(
        modifier
            .defaultMinSize(minWidth = 20.dp, minHeight = 20.dp)
            .background(McColors.bubblegum, CircleShape)
            .padding(horizontal = 6.dp),
        contentAlignment = Alignment.Center,
    ) {
        // A zero or negative count is rendered as it is; the caller decides whether to show the
        // badge.
        Text("$count", style = MaterialTheme.typography.labelMedium, color = McColors.outline)
    }
}
