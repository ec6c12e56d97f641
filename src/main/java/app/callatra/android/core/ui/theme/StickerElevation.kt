package app.callatra.android.core.ui.theme

import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp

/** Hard shadow offsets for stickers, smallest to largest. */
object StickerElevation {
    /**
     * Offsets point down and right. When fully pressed, sticker moves its content by this much.
     */
    val s1 = DpOffset(2.dp, 3.dp)

    val s2 = DpOffset(3.dp, 4.dp)

    val s3 = DpOffset(5.dp, 6.dp)
}
