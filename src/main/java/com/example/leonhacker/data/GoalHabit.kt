/*
 * Immutable habit summary inside a goal, carrying rate and streak as integers.
 */
package com.example.leonhacker.data

data class GoalHabit(val id: Long, val name: String, val color: String, val rate: Int, val streak: Int)
