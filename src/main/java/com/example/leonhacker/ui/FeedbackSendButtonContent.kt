/*
 * Builds the Send button's row content: a small spinner while a send is in flight, otherwise the
 * Send label.
 */
package com.example.leonhacker.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.leonhacker.ui.theme.cyanInk

/**
 * Reading sending.value inside the composable lambda makes the content recompose whenever
 * FeedbackSendClick flips the flag.
 */
internal fun feedbackSendButtonContent(
    sending: MutableState<Boolean>,
): @Composable RowScope.() -> Unit = {
    if (sending.value) {
        CircularProgressIndicator(
            modifier = Modifier.size(18.dp),
            color = cyanInk,
            strokeWidth = 2.dp,
        )
    } else {
        Text("Send", fontWeight = FontWeight.SemiBold)
    }
}
