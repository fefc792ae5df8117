/*
 * Sends a reply on a feedback item, attaching any stored image bytes labelled as image/jpeg.
 */
package com.example.leonhacker.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.example.leonhacker.data.Api
import com.example.leonhacker.data.FeedbackItem

internal suspend fun feedbackThreadSend(
    ctx: Context,
    item: FeedbackItem,
    t: String,
    shotBytes: MutableState<ByteArray?>,
) {
    // If the text is empty, a fixed placeholder string is sent instead.
    Api.replyFeedback(ctx, item.id, t.ifEmpty { "\uD83D\uDCF7" }, shotBytes.value, "image/jpeg")
}
