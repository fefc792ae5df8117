/*
 * Each invocation writes its one bound color into the shared color state.
 */
package com.example.leonhacker.ui

import androidx.compose.runtime.MutableState

internal class OnColorSelect(
    private val color: String,
    private val colorState: MutableState<String>,
) : () -> Unit {
    override fun invoke() { colorState.value = color }
}
