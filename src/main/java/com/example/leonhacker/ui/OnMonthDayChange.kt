/*
 * Keeps month-day input as raw text, without converting it to a number.
 */
package com.example.leonhacker.ui

import androidx.compose.runtime.MutableState

internal class OnMonthDayChange(
    private val monthDayState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(v: String) { monthDayState.value = v }
}
