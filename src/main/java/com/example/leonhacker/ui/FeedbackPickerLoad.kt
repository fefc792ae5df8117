package com.example.leonhacker.ui

import android.content.Context
import android.net.Uri

// Processes a picked image using processPickedImage's default parameters.
private suspend fun loadPickedImage(ctx: Context, uri: Uri): PickedImage? =
    processPickedImage(ctx, uri)
