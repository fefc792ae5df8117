/*
 * Holds the Jalali date picker's Cancel and OK button labels as single shared composable lambdas,
 * both drawn through PickerLabelText in cyan at 13sp.
 */
package com.example.leonhacker.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import com.example.leonhacker.ui.theme.cyan

/** Button contents shared by the Jalali date picker. */
object JalaliDatePickerLabels {
    /**
     * Each label is one shared instance, so a new lambda is never allocated per recomposition.
     */
    internal val cancelLabel: @Composable RowScope.() -> Unit = {
                PickerLabelText("Cancel")
            }

    /**
     * Same shape as cancelLabel; the RowScope receiver matches the content slot of Material
     * buttons.
     */
    internal val okLabel: @Composable RowScope.() -> Unit = {
                PickerLabelText("OK")
            }
}

/** A picker button's label, at the size of jalaliTodayLabel and jalaliCancelLabel. */
@Composable
private fun PickerLabelText(text: String) = Text(text = text, color = cyan, fontSize = 13.sp)
