package com.example.leonhacker

import androidx.compose.runtime.MutableState

/**
 * Invoking this sets calendarHabitState back to 0, so the calendar shows all habits.
 */
class CalendarHabitCleared(
    private val calendarHabitState: MutableState<Long>
) : () -> Unit { override fun invoke() { calendarHabitState.value = 0L } }
