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
    primary = immersiveMint,
    onPrimary = immersiveBackground,

    secondary = immersiveCyan,
    onSecondary = immersiveBackground,

    tertiary = immersiveOrange,
    onTertiary = immersiveBackground,

    background = immersiveBackground,
    onBackground = slate100,

    surface = immersiveCard,
    onSurface = slate100,
    surfaceVariant = immersiveCardInner,
    onSurfaceVariant = slate400,

    outline = immersiveBorder,
    outlineVariant = immersiveBorderSubtle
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
