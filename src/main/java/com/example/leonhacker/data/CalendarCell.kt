package com.example.leonhacker.data

/**
 * One day of a calendar month. day is the Jalali day of the month; date is the Gregorian
 * yyyy-MM-dd. A null percent means nothing was due or there is no data.
 */
data class CalendarCell(
    val day: Int,
    val date: String,
    val weekday: Int,
    val percent: Int?,
    val done: Int,
    val due: Int,
    val future: Boolean,
)
