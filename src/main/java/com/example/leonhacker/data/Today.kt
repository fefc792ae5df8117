/*
 * Holds one day's label, percent, done and due counts and its Habit list. The last five fields
 * have defaults (empty date, isToday true, offline false, zero pending, empty pendingIds), so a
 * caller may pass only the first five.
 */
package com.example.leonhacker.data

data class Today(
    val dateLabel: String,
    val percent: Int,
    val done: Int,
    val due: Int,
    val habits: List<Habit>,
    val date: String = "",
    val isToday: Boolean = true,
    val offline: Boolean = false,
    val pending: Int = 0,
    val pendingIds: Set<Long> = emptySet(),
)
