/*
 * Text-change callback that stores each new string into nameState as typed, without trimming.
 */
package com.example.leonhacker.ui

import androidx.compose.runtime.MutableState

internal class NameFieldChange(
    private val nameState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        nameState.value = it
    }
}
