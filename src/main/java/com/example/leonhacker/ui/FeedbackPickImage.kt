package com.example.leonhacker.ui

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher

internal class FeedbackPickImage(
    private val picker: ManagedActivityResultLauncher<String, Uri?>,
) : () -> Unit {
    override fun invoke() {
        // MIME filter lets the system picker offer any image type.
        picker.launch("image/*")
    }
}
