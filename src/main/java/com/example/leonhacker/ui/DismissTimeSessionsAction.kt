package com.example.leonhacker.ui

import androidx.compose.runtime.MutableState

/**
 * onChanged fires only when dirty is set; onDismiss always runs after it.
 */
class DismissTimeSessionsAction(
    private val onChanged: () -> Unit,
    private val onDismiss: () -> Unit,
    private val dirty: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Notify the caller of changes before closing the dialog.
        if (dirty.value) {
            onChanged()
        }
        onDismiss()
    }
}
