/*
 * Groups an optional mood average, entry count and minDays with a list of MoodLink results.
 */
package com.example.leonhacker.data

data class InsightSummary(
    val moodAverage: Double?,
    val entries: Int,
    val minDays: Int,
    val habits: List<MoodLink>,
)
