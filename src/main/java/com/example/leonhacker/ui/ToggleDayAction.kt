package com.example.leonhacker.ui

import androidx.compose.runtime.MutableState

class ToggleDayAction(private val on: Boolean,
                      private val i: Int,
                      private val daysState: MutableState<Set<Int>>) : (() -> Unit) {
    // Removes the day when it is currently selected, adds it otherwise
    override fun invoke() {
        // Builds a new set rather than mutating it, so the state registers a change.
        daysState.value = if (on) daysState.value - i else daysState.value + i
    }
}
