/*
 * Callback that, when invoked, writes its fixed color string c into the shared colorState.
 */
package com.example.leonhacker.ui

import androidx.compose.runtime.MutableState

internal class ColorPickAction(
    private val c: String,
    private val colorState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        colorState.value = c
    }
}
