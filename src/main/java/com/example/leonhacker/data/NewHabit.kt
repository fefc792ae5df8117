/*
 * Holds the fields for creating a habit, with defaults for color, flexibility and a daily
 * recurrence, so only name and type must be given.
 */
package com.example.leonhacker.data

data class NewHabit(
    val name: String,
    val type: String,
    val target: Double? = null,
    val unit: String? = null,
    val color: String = "#22d3ee",
    val categoryId: Long? = null,
    val flexibility: String = "flex",
    val note: String? = null,
    val recType: String = "daily",
    val recDays: List<Int> = emptyList(),
    val recEvery: Int? = null,
    val recOn: Int? = null,
    val recOff: Int? = null,
    val recDay: Int? = null,
    val activeFrom: String? = null
)
