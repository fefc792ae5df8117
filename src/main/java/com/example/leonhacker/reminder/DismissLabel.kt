package com.example.leonhacker.reminder

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import com.example.leonhacker.ui.theme.textMuted

// Label content of the alarm's Dismiss button.
internal val dismissLabel: @Composable RowScope.() -> Unit = {
    Text("Dismiss", color = textMuted, fontSize = 14.sp)
}
