/*
 * Builds a click action that flips one habit's id in or out of the picker's picked set.
 */
package com.example.leonhacker.ui

import androidx.compose.runtime.MutableState

import com.example.leonhacker.data.Category

/** Toggles one habit in/out of the picker's `picked` set. */
internal class HabitPickerToggle(
    private val on: Boolean,
    private val h: Category,
    private val pickedState: MutableState<Set<Long>>
) : Function0<Unit> {
    override operator fun invoke() {
        // Set minus and plus make removing an absent id or adding a present one a no-op.
        setHabitPickerPicked(pickedState, if (on) getHabitPickerPicked(pickedState) - h.id else getHabitPickerPicked(pickedState) + h.id)
    }
}
