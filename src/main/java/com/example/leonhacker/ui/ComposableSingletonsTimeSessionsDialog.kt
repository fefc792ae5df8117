package com.example.leonhacker.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import com.example.leonhacker.ui.theme.cyan

/** Button content of the time sessions dialog. */
object ComposableSingletonsTimeSessionsDialog {
    /**
     * The explicit cyan color and 13.sp size override the button's default content color and text
     * size.
     */
    internal val lambda_1: @Composable RowScope.() -> Unit = {
                        Text("Add time", color = cyan, fontSize = 13.sp)
                    }
}
