/*
 * Copies cycle-on text into its state as typed, without any parsing.
 */
package com.example.leonhacker.ui

import androidx.compose.runtime.MutableState

internal class OnCycleOnChange(
    private val cycleOnState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(v: String) { cycleOnState.value = v }
}
