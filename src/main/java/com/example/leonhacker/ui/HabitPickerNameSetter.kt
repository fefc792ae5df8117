package com.example.leonhacker.ui

import androidx.compose.runtime.MutableState

/** Writes the typed habit name into the picker's name state. */
internal class HabitPickerNameSetter(private val nameState: MutableState<String>) : Function1<String, Unit> {
    override operator fun invoke(it: String) {
        // Stores the raw name; HabitPickerConfirm trims it on confirm.
        setHabitPickerName(nameState, it)
    }
}
