package com.example.leonhacker.data

/**
 * habitIds and habits (the names) are separate lists from the server; nothing pairs them up.
 */
data class DayTemplate(
    val id: Long,
    val name: String,
    val habitIds: List<Long>,
    val habits: List<String>,
)
