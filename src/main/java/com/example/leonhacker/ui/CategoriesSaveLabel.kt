/*
 * Supplies a "Save" label in semibold weight with the default text color, shaped as a RowScope
 * composable lambda.
 */
package com.example.leonhacker.ui

import androidx.compose.ui.text.font.FontWeight

internal val categoriesSaveLabel: @androidx.compose.runtime.Composable androidx.compose.foundation.layout.RowScope.() -> Unit = {
    androidx.compose.material3.Text("Save", fontWeight = FontWeight.SemiBold)
}
