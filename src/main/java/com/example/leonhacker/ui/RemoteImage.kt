/*
 * Fetches image bytes through Api, decodes them, and shows the result cropped, with a placeholder
 * box while loading or when nothing comes back.
 */
package com.example.leonhacker.ui

import android.content.Context
import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap

import com.example.leonhacker.data.Api
import com.example.leonhacker.ui.theme.surfaceVariantDark
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Null when Api returns no bytes or decoding fails.
 */
internal fun loadRemoteBitmap(ctx: Context, url: String): ImageBitmap? {
    val bytes = Api.imageBytes(ctx, url) ?: return null
    return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.asImageBitmap()
}

/** An image fetched from [url]; a plain placeholder box until it arrives or when it fails. */
@Composable
internal fun RemoteImage(url: String, description: String?, modifier: Modifier) {
    val ctx = LocalContext.current
    // Keyed on url: a new url restarts the load with fresh null state, so the placeholder shows
    // again.
    val bmp by produceState<ImageBitmap?>(null, url) { value = withContext(Dispatchers.IO) { loadRemoteBitmap(ctx, url) } }
    // Local copy lets the null check smart-cast the delegated value.
    val b = bmp
    if (b != null) Image(b, description, modifier, contentScale = ContentScale.Crop)
    else Box(modifier.background(surfaceVariantDark))
}
