package com.example.leonhacker.widget

/** One row of today's snapshot, as drawn by the widget. */
data class WHabit(
    val id: Long,
    val name: String,
    val type: String,
    val done: Boolean,
    val color: String,
    val streak: Int,
    val value: Double,
    val target: Double?,
    val minutes: Int,
    val unit: String,
    val fraction: Double,
)
