/*
 * Callback that reads the name and color state only at invoke time, then calls onSave.
 */
package com.example.leonhacker.ui

import androidx.compose.runtime.MutableState

internal class SaveCategoryAction(
    private val onSave: (String, String) -> Unit,
    private val nameState: MutableState<String>,
    private val colorState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // Surrounding whitespace is trimmed from the name here; the color is passed as stored.
        onSave(nameState.value.trim(), colorState.value)
    }
}
