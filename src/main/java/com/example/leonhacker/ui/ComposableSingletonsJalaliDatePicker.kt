package com.example.leonhacker.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import com.example.leonhacker.ui.theme.cyan

/** Button contents shared by the Jalali date picker. */
object ComposableSingletonsJalaliDatePicker {
    /**
     * Each label is one shared instance, so a new lambda is never allocated per recomposition.
     */
    internal val lambda_1: @Composable RowScope.() -> Unit = {
                OrbText("Cancel")
            }

    internal val lambda_2: @Composable RowScope.() -> Unit = {
                OrbText("OK")
            }
}

/** A picker button's label, at the size of jalaliTodayLabel and jalaliCancelLabel. */
@Composable
private fun OrbText(text: String) = Text(text = text, color = cyan, fontSize = 13.sp)
