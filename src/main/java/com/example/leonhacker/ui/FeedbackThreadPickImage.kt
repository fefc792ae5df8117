/*
 * Reads a picked image URI on the IO dispatcher and, if that succeeds, stores its bytes and
 * preview in the thread's Compose state.
 */
package com.example.leonhacker.ui

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.painter.BitmapPainter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun feedbackThreadPickImage(
    ctx: Context,
    uri: Uri,
    shotBytes: MutableState<ByteArray?>,
    shotPreview: MutableState<BitmapPainter?>,
) {
    val picked = withContext(Dispatchers.IO) { processPickedImage(ctx, uri) }
    // On a null result both states keep their old values and no error is shown.
    if (picked != null) {
        shotBytes.value = picked.bytes
        shotPreview.value = picked.preview
    }
}
