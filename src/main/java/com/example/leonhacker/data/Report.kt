/*
 * Groups a range string, a current and a previous ReportPeriod, and a list of ReportHabit rows
 * into one immutable value.
 */
package com.example.leonhacker.data

data class Report(
    val range: String,
    val current: ReportPeriod,
    val previous: ReportPeriod,
    val habits: List<ReportHabit>,
)
