/*
 * Parses text into the habit id state; "12a", blank or overflowing text stores null.
 */
package com.example.leonhacker.ui

import androidx.compose.runtime.MutableState

class SetHabitIdAction(private val habitIdState: MutableState<Long?>) : ((String) -> Unit) {
    override fun invoke(it: String) {
        habitIdState.value = it.toLongOrNull()
    }
}
