package com.example.leonhacker.ui

import androidx.compose.runtime.MutableState

/** Reports the trimmed name and the picked habit ids back to the caller. */
internal class HabitPickerConfirm(
    private val onConfirm: (String, List<Long>) -> Unit,
    private val nameState: MutableState<String>,
    private val pickedState: MutableState<Set<Long>>
) : Function0<Unit> {
    override operator fun invoke() {
        // A whitespace-only name arrives empty; ids follow the set's iteration order, never
        // duplicated.
        onConfirm(getHabitPickerName(nameState).trim(), getHabitPickerPicked(pickedState).toList())
    }
}
