/*
 * Writes each new rec type string into its state, left unchanged.
 */
package com.example.leonhacker.ui

import androidx.compose.runtime.MutableState

internal class OnRecTypeChange(
    private val recTypeState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(v: String) { recTypeState.value = v }
}
