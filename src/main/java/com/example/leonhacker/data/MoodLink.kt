/*
 * Pairs an id, name and color with mood figures; correlation and both mood values may be null.
 */
package com.example.leonhacker.data

data class MoodLink(
    val id: Long,
    val name: String,
    val color: String,
    val days: Int,
    val enoughData: Boolean,
    val correlation: Double?,
    val moodWhenDone: Double?,
    val moodWhenMissed: Double?,
)
