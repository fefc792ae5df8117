/*
 * Supplies a "Today" label in the cyan theme color as a RowScope composable lambda.
 */
package com.example.leonhacker.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import com.example.leonhacker.ui.theme.cyan

/**
 * Its 13.sp size matches the Jalali Cancel label, so the two read as one set.
 */
internal val jalaliTodayLabel: @Composable RowScope.() -> Unit = {
                    Text(text = "Today", color = cyan, fontSize = 13.sp)
                }
