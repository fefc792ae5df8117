package com.example.leonhacker.ui

import androidx.compose.ui.graphics.Color

/**
 * A heatmap intensity band: its label, a short hint, the fill colour and whether text
 * drawn on it uses dark ink.
 */
data class HeatBand(val name: String, val hint: String, val color: Color, val darkInk: Boolean)
