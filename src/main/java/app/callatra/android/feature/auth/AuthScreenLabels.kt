package app.callatra.android.feature.auth

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import app.callatra.android.core.ui.theme.McColors

/** Shared composable lambdas used by AuthScreens. */
internal object AuthScreenLabels {
    // Label shown inside the age confirmation CheckRow.
    val ageCheckLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "I'm 13 or older",
            style = MaterialTheme.typography.bodyLarge,
            color = McColors.paper,
        )
    }
}
