/*
 * Maps the McColors tokens onto a Material 3 dark color scheme, so Material components take the
 * palette by role name instead of by raw color value.
 */
package app.callatra.android.core.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.darkColorScheme

/**
 * Surfaces step up from ink through inkRaised to inkHigh as container level rises, while the
 * lowest container drops to the darker outline color. Each accent role (primary, secondary,
 * tertiary, error) uses outline as its on-color, so content on mustard, bubblegum, mint or tomato
 * is drawn near-black.
 */
val McColorScheme: ColorScheme =
    darkColorScheme(
        primary = McColors.mustard,
        onPrimary = McColors.outline,
        primaryContainer = McColors.mustard,
        onPrimaryContainer = McColors.outline,
        secondary = McColors.bubblegum,
        onSecondary = McColors.outline,
        secondaryContainer = McColors.inkHigh,
        onSecondaryContainer = McColors.paper,
        tertiary = McColors.mint,
        onTertiary = McColors.outline,
        tertiaryContainer = McColors.inkHigh,
        onTertiaryContainer = McColors.paper,
        error = McColors.tomato,
        onError = McColors.outline,
        errorContainer = McColors.inkHigh,
        onErrorContainer = McColors.tomato,
        background = McColors.ink,
        onBackground = McColors.paper,
        surface = McColors.ink,
        onSurface = McColors.paper,
        surfaceVariant = McColors.inkHigh,
        onSurfaceVariant = McColors.muted,
        surfaceTint = McColors.inkRaised,
        surfaceDim = McColors.ink,
        surfaceBright = McColors.inkHigh,
        surfaceContainerLowest = McColors.outline,
        surfaceContainerLow = McColors.inkRaised,
        surfaceContainer = McColors.inkRaised,
        surfaceContainerHigh = McColors.inkHigh,
        surfaceContainerHighest = McColors.inkHigh,
        inverseSurface = McColors.paper,
        inverseOnSurface = McColors.ink,
        inversePrimary = McColors.grape,
        outline = McColors.hairline,
        outlineVariant = McColors.hairline,
        scrim = McColors.outline,
    )
