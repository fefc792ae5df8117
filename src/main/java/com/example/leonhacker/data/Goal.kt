/*
 * Immutable goal with a nullable description and targetDateJalali, plus its GoalHabit list.
 */
package com.example.leonhacker.data

data class Goal(
    val id: Long,
    val title: String,
    val description: String?,
    val color: String,
    val progress: Int,
    val targetDateJalali: String?,
    val habits: List<GoalHabit>,
)
