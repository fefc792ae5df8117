/*
 * Draws a confirm label as semi-bold Text; as a RowScope extension it can only be called inside a
 * row scope.
 */
package com.example.leonhacker.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

@Composable
internal fun RowScope.ConfirmButtonLabel(confirmLabel: String) {
    Text(confirmLabel, fontWeight = FontWeight.SemiBold)
}
