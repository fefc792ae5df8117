/*
 * Pairs a bestStreak count with a list of SummaryHabit rows as one immutable value.
 */
package com.example.leonhacker.data

data class Summary(
    val bestStreak: Int,
    val habits: List<SummaryHabit>,
)
