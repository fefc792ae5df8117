package com.example.leonhacker

import androidx.compose.runtime.MutableState

internal class SetInterruptedMinutes(
    private val minutesState: MutableState<String>
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        minutesState.value = it
    }
}
