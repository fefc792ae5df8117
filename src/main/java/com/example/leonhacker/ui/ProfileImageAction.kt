package com.example.leonhacker.ui

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher

internal fun profileImageAction(picker: ManagedActivityResultLauncher<String, Uri?>): () -> Unit =
    { picker.launch("image/*") }
