/*
 * Immutable record of minutes logged against one habitId, where habitName, startedAt and endedAt
 * may be null but source may not.
 */
package com.example.leonhacker.data

data class TimeEntry(
    val id: Long,
    val habitId: Long,
    val habitName: String?,
    val minutes: Int,
    val startedAt: String?,
    val endedAt: String?,
    val source: String,
)
