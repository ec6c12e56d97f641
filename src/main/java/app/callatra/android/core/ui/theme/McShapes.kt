/*
 * Supplies a corner-radius scale of 6, 12, 18 and 28 dp, plus a pill shape whose radius is 50
 * percent, so it scales with size.
 */
package app.callatra.android.core.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.dp

object McShapes {
    val xs = RoundedCornerShape(6.dp)

    val sm = RoundedCornerShape(12.dp)

    val md = RoundedCornerShape(18.dp)

    val lg = RoundedCornerShape(28.dp)

    /** Fully rounded ends. */
    val pill = RoundedCornerShape(50)
}
