package com.example.leonhacker.data

/**
 * value counts toward target; unlocked comes from the server and is not derived from them.
 */
data class Achievement(
    val key: String,
    val name: String,
    val description: String,
    val unlocked: Boolean,
    val value: Int,
    val target: Int,
)
