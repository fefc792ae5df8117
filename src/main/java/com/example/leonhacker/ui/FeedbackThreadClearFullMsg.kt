/*
 * Builds a callback that closes the full message view by setting its state to null.
 */
package com.example.leonhacker.ui

import androidx.compose.runtime.MutableState
import com.example.leonhacker.data.FeedbackMessage

internal fun feedbackThreadClearFullMsg(fullMsg: MutableState<FeedbackMessage?>): () -> Unit =
    { fullMsg.value = null }
