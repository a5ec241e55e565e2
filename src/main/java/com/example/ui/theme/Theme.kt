package com.example.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable

/**
 * Fixed dark theme: the dark colour scheme is always used, and
 * darkTheme and dynamicColor have no effect.
 */
private val DarkColorScheme = darkColorScheme(
    primary = ImmersiveMint,
    onPrimary = ImmersiveBackground,

    secondary = ImmersiveCyan,
    onSecondary = ImmersiveBackground,

    tertiary = ImmersiveOrange,
    onTertiary = ImmersiveBackground,

    background = ImmersiveBackground,
    onBackground = Slate100,

    surface = ImmersiveCard,
    onSurface = Slate100,
    surfaceVariant = ImmersiveCardInner,
    onSurfaceVariant = Slate400,

    outline = ImmersiveBorder,
    outlineVariant = ImmersiveBorderSubtle
)

// Same scheme as the dark one; not selected anywhere.
private val LightColorScheme = DarkColorScheme

/**
 * Every call gets the same colours, whatever the device setting or Android version.
 */
@Composable
fun MyApplicationTheme(
    darkTheme: Boolean = true,
    // Ignored; the palette is fixed.
    dynamicColor: Boolean = false,
    content: @Composable () -> Unit
) {
    // Shapes are not passed, so MaterialTheme's default shapes apply. Only the colour scheme and
    // typography are customised here.
    MaterialTheme(
        colorScheme = DarkColorScheme,
        typography = Typography,
        content = content
    )
}
