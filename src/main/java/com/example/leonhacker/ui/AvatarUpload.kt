/*
 * Reads a picked image on the IO dispatcher, uploads it, and only then updates the avatar,
 * reporting results through the caller's error and note states.
 */
package com.example.leonhacker.ui

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.painter.BitmapPainter

import com.example.leonhacker.data.Api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun Context.uploadPickedAvatar(
    uri: Uri,
    err: MutableState<String?>,
    note: MutableState<String?>,
    avatar: MutableState<BitmapPainter?>
) {
    // Clears old messages so an earlier result never lingers.
    err.value = null; note.value = null
    try {
        // A null stream sets the error and returns before uploading.
        val bytes = withContext(Dispatchers.IO) {
            contentResolver.openInputStream(uri)?.use { it.readBytes() }
        } ?: run { err.value = "Could not read that image."; return }
        val mime = contentResolver.getType(uri) ?: "image/jpeg"
        withContext(Dispatchers.IO) { Api.uploadAvatar(this@uploadPickedAvatar, bytes, mime) }
        // If decoding fails the old avatar stays, yet success is still reported.
        android.graphics.BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.let {
            avatar.value = BitmapPainter(it.asImageBitmap())
        }
        note.value = "Photo updated."
    } catch (e: Exception) { err.value = e.message ?: "Upload failed" }
}
