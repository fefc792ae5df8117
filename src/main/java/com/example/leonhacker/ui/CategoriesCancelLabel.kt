/*
 * Supplies a "Cancel" label in the muted theme color as a reusable RowScope composable lambda.
 */
package com.example.leonhacker.ui

import com.example.leonhacker.ui.theme.textMuted

internal val categoriesCancelLabel: @androidx.compose.runtime.Composable androidx.compose.foundation.layout.RowScope.() -> Unit = {
    androidx.compose.material3.Text("Cancel", color = textMuted)
}
