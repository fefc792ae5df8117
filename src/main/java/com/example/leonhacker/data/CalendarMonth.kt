package com.example.leonhacker.data

/**
 * A Jalali month (jy/jm) as the calendar shows it. lead is the number of blank cells before day 1,
 * counted from Saturday.
 */
data class CalendarMonth(
    val jy: Int,
    val jm: Int,
    val monthName: String,
    val lead: Int,
    val cells: List<CalendarCell>,
    val streakCurrent: Int,
    val streakBest: Int,
)
