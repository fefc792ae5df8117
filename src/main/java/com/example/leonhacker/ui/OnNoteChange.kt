/*
 * Replaces the note state with each new text value, even an empty one.
 */
package com.example.leonhacker.ui

import androidx.compose.runtime.MutableState

internal class OnNoteChange(
    private val noteState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(v: String) { noteState.value = v }
}
