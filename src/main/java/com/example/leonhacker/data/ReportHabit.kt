/*
 * Immutable row holding one habit's name and color strings plus six integer fields, of which rate
 * and minutes each have a matching delta field.
 */
package com.example.leonhacker.data

data class ReportHabit(
    val name: String,
    val color: String,
    val rate: Int,
    val rateDelta: Int,
    val minutes: Int,
    val minutesDelta: Int,
    val done: Int,
    val due: Int,
)
