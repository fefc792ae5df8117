package com.example.leonhacker.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.painter.BitmapPainter
import java.io.ByteArrayOutputStream
import kotlin.math.max
import kotlin.math.roundToInt

// A picked image: its bytes and a preview painter for the UI.
internal class PickedImage(
    val bytes: ByteArray,
    val preview: BitmapPainter,
)

/** Reads a picked image, scales it to at most [maxSide] px on its longer side and re-encodes it as JPEG; null when unreadable. */
internal fun processPickedImage(ctx: Context, uri: Uri, maxSide: Int = 1280, quality: Int = 85): PickedImage? {
    try {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        ctx.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
        var sample = 1
        while (max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= maxSide) sample *= 2
        val opts = BitmapFactory.Options().apply { inSampleSize = sample }
        val raw = ctx.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, opts) } ?: return null
        val k = maxSide.toFloat() / max(raw.width, raw.height)
        val bmp = if (k >= 1f) raw else Bitmap.createScaledBitmap(
            raw, max(1, (raw.width * k).roundToInt()), max(1, (raw.height * k).roundToInt()), true
        )
        val out = ByteArrayOutputStream()
        if (!bmp.compress(Bitmap.CompressFormat.JPEG, quality, out)) return null
        return PickedImage(out.toByteArray(), BitmapPainter(bmp.asImageBitmap()))
    } catch (_: Exception) {
        return null
    }
}
