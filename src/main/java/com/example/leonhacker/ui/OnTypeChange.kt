/*
 * Replaces the type state with each incoming string, left unchanged.
 */
package com.example.leonhacker.ui

import androidx.compose.runtime.MutableState

internal class OnTypeChange(
    private val typeState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(v: String) { typeState.value = v }
}
