/*
 * Immutable habit state: done and skipped flags, fraction, value and minutes progress, streak,
 * nullable unit, target and category, with type and flexibility as plain strings.
 */
package com.example.leonhacker.data

data class Habit(
    val id: Long,
    val name: String,
    val type: String,
    val unit: String?,
    val target: Double?,
    val color: String,
    val done: Boolean,
    val skipped: Boolean,
    val fraction: Double,
    val value: Double,
    val minutes: Int,
    val streak: Int,
    val flexibility: String,
    val category: String?,
)
