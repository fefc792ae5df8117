package com.example.leonhacker.data

/**
 * Every category and every habit from one categories call; habits point at a category by id.
 */
data class CategoryBoard(
    val categories: List<Category>,
    val habits: List<CategoryHabit>,
)
