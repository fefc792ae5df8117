/*
 * Stores a muted "Cancel" text label as a composable lambda with a RowScope receiver, ready for
 * slot content.
 */
package com.example.leonhacker.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.example.leonhacker.ui.theme.textMuted

internal val habitDialogCancelLabel: @Composable RowScope.() -> Unit = {
    androidx.compose.material3.Text("Cancel", color = textMuted)
}
