/*
 * Callable that switches the dialog into adding mode and clears the minutes field for fresh input.
 */
package com.example.leonhacker.ui

import androidx.compose.runtime.MutableState

class ResetAddInputAction(
    private val adding: MutableState<Boolean>,
    private val minutesInput: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        adding.value = true
        minutesInput.value = ""
    }
}
