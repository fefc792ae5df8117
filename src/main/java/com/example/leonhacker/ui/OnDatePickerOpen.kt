/*
 * Sets the date-picker flag to true; nothing in this class resets it.
 */
package com.example.leonhacker.ui

import androidx.compose.runtime.MutableState

internal class OnDatePickerOpen(
    private val pickingDateState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() { pickingDateState.value = true }
}
