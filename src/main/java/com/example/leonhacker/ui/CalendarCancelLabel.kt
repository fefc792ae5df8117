/*
 * Stores a muted "Cancel" text label as a composable lambda, usable wherever a RowScope content
 * slot is expected.
 */
package com.example.leonhacker.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.example.leonhacker.ui.theme.textMuted

internal val calendarCancelLabel: @Composable RowScope.() -> Unit = {
    androidx.compose.material3.Text("Cancel", color = textMuted)
}
