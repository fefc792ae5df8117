/*
 * Supplies a muted "Cancel" label as a RowScope composable lambda.
 */
package com.example.leonhacker.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import com.example.leonhacker.ui.theme.textMuted

/**
 * Unlike the other Cancel labels, this one fixes the font size at 13.sp rather than inheriting it.
 */
internal val jalaliCancelLabel: @Composable RowScope.() -> Unit = {
                    Text(text = "Cancel", color = textMuted, fontSize = 13.sp)
                }
