package com.example.leonhacker

import androidx.compose.runtime.MutableState

private class SetInterruptedMinutes(
    private val minutesState: MutableState<String>
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        minutesState.value = it
    }
}
