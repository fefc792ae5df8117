/*
 * Immutable value holding a label and four integer totals; the generated data-class equality
 * compares all five fields.
 */
package com.example.leonhacker.data

data class ReportPeriod(
    val label: String,
    val rate: Int,
    val done: Int,
    val due: Int,
    val minutes: Int,
)
