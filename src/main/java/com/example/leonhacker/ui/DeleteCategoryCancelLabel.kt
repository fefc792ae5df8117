/*
 * Supplies a "Cancel" label tinted with the muted theme color, stored as a RowScope composable
 * lambda.
 */
package com.example.leonhacker.ui

import com.example.leonhacker.ui.theme.textMuted

internal val deleteCategoryCancelLabel: @androidx.compose.runtime.Composable androidx.compose.foundation.layout.RowScope.() -> Unit = {
    androidx.compose.material3.Text("Cancel", color = textMuted)
}
