package com.example.leonhacker

import androidx.compose.runtime.MutableState

/**
 * Invoking this with a habit id stores it in calendarHabitState and switches to the Calendar tab.
 */
internal class TodayCalendarHabitChanged(
    private val calendarHabitState: MutableState<Long>,
    private val tabState: MutableState<Tab>
) : (Long) -> Unit { override fun invoke(habitId: Long) { calendarHabitState.value = habitId; tabState.value = Tab.Calendar } }
