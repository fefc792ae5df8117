/*
 * Key function that identifies each list item by its habit's id.
 */
package com.example.leonhacker

import com.example.leonhacker.data.Habit

internal object TodayScreenHabitKey : (Habit) -> Any {
    override fun invoke(p1: Habit): Any = p1.id
}
