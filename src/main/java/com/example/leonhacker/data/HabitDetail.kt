/*
 * Carries one habit's settings as sixteen read-only values, with equality and copy generated by
 * the data class.
 */
package com.example.leonhacker.data

/**
 * Unit, target, categoryId, note, activeFrom and most recurrence fields may be null.
 */
data class HabitDetail(
    val id: Long,
    val name: String,
    val type: String,
    val unit: String?,
    val target: Double?,
    val color: String,
    val categoryId: Long?,
    val flexibility: String,
    val note: String?,
    val recType: String,
    val recDays: List<Int>,
    val recEvery: Int?,
    val recOn: Int?,
    val recOff: Int?,
    val recDay: Int?,
    val activeFrom: String?,
)
