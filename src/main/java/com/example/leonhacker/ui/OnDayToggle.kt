package com.example.leonhacker.ui

import androidx.compose.runtime.MutableState

internal class OnDayToggle(
    private val on: Boolean,
    private val day: Int,
    private val daysState: MutableState<Set<Int>>,
) : () -> Unit {
    override fun invoke() {
        // A selected day is removed, an unselected one is added
        val s = daysState.value
        // The on flag is fixed when built; being a Set, duplicate adds and missing removes change
        // nothing.
        daysState.value = if (on) s - day else s + day
    }
}
