/*
 * Decodes a picked image URI off the main thread and puts its bytes, a fixed image/jpeg MIME type
 * and a preview into Compose state, or sets an error message if nothing could be read.
 */
package com.example.leonhacker.ui

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.painter.BitmapPainter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun feedbackComposePickImage(
    ctx: Context,
    uri: Uri,
    shotBytes: MutableState<ByteArray?>,
    shotMime: MutableState<String?>,
    shotPreview: MutableState<BitmapPainter?>,
    err: MutableState<String?>,
) {
    // The IO dispatcher does the reading, so the state writes below only happen after the result
    // returns.
    val picked = withContext(Dispatchers.IO) { processPickedImage(ctx, uri) }
    if (picked != null) {
        shotBytes.value = picked.bytes
        shotMime.value = "image/jpeg"
        shotPreview.value = picked.preview
    } else err.value = "Couldn't read that image."
}
