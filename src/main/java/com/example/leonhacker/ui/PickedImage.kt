package com.example.leonhacker.ui

import androidx.compose.ui.graphics.painter.BitmapPainter

// A picked image: its bytes and a preview painter for the UI.
internal class PickedImage(
    val bytes: ByteArray,
    val preview: BitmapPainter,
)
