/*
 * Copies cycle-off text into its state unchanged, with no parsing or checks.
 */
package com.example.leonhacker.ui

import androidx.compose.runtime.MutableState

internal class OnCycleOffChange(
    private val cycleOffState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(v: String) { cycleOffState.value = v }
}
