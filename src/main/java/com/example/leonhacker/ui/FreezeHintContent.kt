package com.example.leonhacker.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

import com.example.leonhacker.data.Progress
import com.example.leonhacker.ui.theme.cyan
import com.example.leonhacker.ui.theme.textMuted

/** The hint strip's text: offers to spend a freeze, or explains how to earn one. */
internal fun FreezeHintContent(progress: Progress): @Composable RowScope.() -> Unit = {
    Text(
        if (progress.freezesAvailable > 0) "❄ Use a streak freeze on this day" else "❄ No freezes yet — earned every 2 levels",
        color = if (progress.freezesAvailable > 0) cyan else textMuted,
        fontSize = 12.sp
    )
}
