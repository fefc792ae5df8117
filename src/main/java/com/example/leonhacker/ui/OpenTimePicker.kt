/*
 * Raises the shared picking-time flag to true and never clears it.
 */
package com.example.leonhacker.ui

import androidx.compose.runtime.MutableState

class OpenTimePicker(private val pickingTimeState: MutableState<Boolean>) : (() -> Unit) {
    override fun invoke() {
        pickingTimeState.value = true
    }
}
