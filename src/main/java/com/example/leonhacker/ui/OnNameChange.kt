/*
 * Replaces the name state with each new text value, left unchanged.
 */
package com.example.leonhacker.ui

import androidx.compose.runtime.MutableState

internal class OnNameChange(
    private val nameState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(v: String) { nameState.value = v }
}
