package app.callatra.android.core.send

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import app.callatra.android.core.ui.theme.McColors

/** Muted search icon shown in the target picker. */
internal val searchLeadingIcon: @Composable () -> Unit = {
    Icon(Icons.Rounded.Search, null, tint = McColors.muted)
}
