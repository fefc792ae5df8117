/*
 * Stores target text as typed; it stays a String, not a number.
 */
package com.example.leonhacker.ui

import androidx.compose.runtime.MutableState

internal class OnTargetChange(
    private val targetState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(v: String) { targetState.value = v }
}
