/*
 * Immutable row with a Long id, a name, a color string and two integer counts.
 */
package com.example.leonhacker.data

data class SummaryHabit(
    val id: Long,
    val name: String,
    val color: String,
    val streak: Int,
    val rate: Int,
)
