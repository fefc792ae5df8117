/*
 * Callback that discards the attached screenshot by nulling its bytes, MIME type and preview
 * together, so no stale part is left to be sent.
 */
package com.example.leonhacker.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.painter.BitmapPainter

internal class FeedbackClearShot(
    private val shotBytes: MutableState<ByteArray?>,
    private val shotMime: MutableState<String?>,
    private val shotPreview: MutableState<BitmapPainter?>,
) : () -> Unit {
    override fun invoke() {
        shotBytes.value = null
        shotMime.value = null
        shotPreview.value = null
    }
}
