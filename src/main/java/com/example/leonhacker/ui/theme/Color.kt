package com.example.leonhacker.ui.theme

import androidx.compose.ui.graphics.Color

/** Near-black page background. */
val bg = Color(0xFF070B12)

/** Cards, chips and bars. */
val surfaceDark = Color(0xFF111826)

/** Raised controls on a surface: small buttons, tracks. */
val surfaceVariantDark = Color(0xFF1B2433)

/** Hairline borders. */
val borderDim = Color(0xFF2A3545)

/** The accent, also the default habit colour (#22d3ee). */
val cyan = Color(0xFF22D3EE)

/** Dark ink for text and icons drawn on cyan or another bright fill. */
val cyanInk = Color(0xFF03161C)

val textPrimary = Color(0xFFE6EDF5)

/** Secondary text; still readable on bg and surfaceDark. */
val textMuted = Color(0xFF8B98AB)

val green = Color(0xFF34D399)

val orange = Color(0xFFFB923C)
