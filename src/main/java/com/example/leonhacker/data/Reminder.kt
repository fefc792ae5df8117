/*
 * Describes a reminder; habitId may be null and habitName defaults to null.
 */
package com.example.leonhacker.data

data class Reminder(
    val id: Long,
    val habitId: Long?,
    val habitName: String? = null,
    val time: String,
    val days: List<Int>,
    val message: String?,
    val kind: String,
    val enabled: Boolean
)
