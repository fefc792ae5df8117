package com.example.leonhacker.data

/**
 * categoryId is null for a habit in no category.
 */
data class CategoryHabit(
    val id: Long,
    val name: String,
    val color: String,
    val type: String,
    val categoryId: Long?,
)
