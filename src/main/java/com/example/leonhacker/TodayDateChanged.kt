package com.example.leonhacker

import androidx.compose.runtime.MutableState

/**
 * Invoking this with a date stores it in dateState.
 */
class TodayDateChanged(
    private val dateState: MutableState<String>
) : (String) -> Unit { override fun invoke(date: String) { dateState.value = date } }
