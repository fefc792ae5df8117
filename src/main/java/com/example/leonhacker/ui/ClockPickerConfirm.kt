/*
 * Hands the hour and minute that a time picker state holds at call time to a callback.
 */
package com.example.leonhacker.ui

import androidx.compose.material3.TimePickerState

class ClockPickerConfirm(private val onPick: (Int, Int) -> Unit,
                         private val state: TimePickerState) : (() -> Unit) {
    override fun invoke() {
        onPick(state.hour, state.minute)
    }
}
