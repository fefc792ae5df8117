package com.example.leonhacker.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

private val LeonColors = darkColorScheme(
    primary = cyan,
    onPrimary = cyanInk,
    secondaryContainer = surfaceVariantDark,
    onSecondaryContainer = textPrimary,
    background = bg,
    onBackground = textPrimary,
    surface = surfaceDark,
    onSurface = textPrimary,
    surfaceVariant = surfaceVariantDark,
    onSurfaceVariant = textMuted,
    outline = borderDim,
    outlineVariant = borderDim,
    error = Color(0xFFF87171),
)

/** The app is dark only, whatever the system setting. */
@Composable
fun LeonHackerTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = LeonColors, content = content)
}
