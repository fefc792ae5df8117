package com.example.leonhacker

import androidx.compose.runtime.MutableState

/**
 * Invoking this with a habit id stores it in editingHabitState, which opens that habit's dialog.
 */
class TodayEditingHabitChanged(
    private val editingHabitState: MutableState<Long>
) : (Long) -> Unit { override fun invoke(habitId: Long) { editingHabitState.value = habitId } }
