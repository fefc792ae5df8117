/*
 * Replaces the unit state with each incoming string, left unchanged.
 */
package com.example.leonhacker.ui

import androidx.compose.runtime.MutableState

internal class OnUnitChange(
    private val unitState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(v: String) { unitState.value = v }
}
