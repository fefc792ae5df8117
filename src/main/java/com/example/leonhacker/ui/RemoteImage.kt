package com.example.leonhacker.ui

import android.content.Context
import android.graphics.BitmapFactory

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap

import com.example.leonhacker.data.Api

/**
 * Null when no bytes come back or they are not a decodable image.
 */
private fun loadRemoteBitmap(ctx: Context, url: String): ImageBitmap? {
    val bytes = Api.imageBytes(ctx, url) ?: return null
    return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.asImageBitmap()
}
