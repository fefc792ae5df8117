package com.example.leonhacker.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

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
