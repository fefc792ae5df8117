package com.example.leonhacker

import androidx.compose.runtime.MutableState

/**
 * Invoking this with a date stores it in dateState and switches to the Today tab.
 */
internal class CalendarDateChanged(
    private val dateState: MutableState<String>,
    private val tabState: MutableState<Tab>
) : (String) -> Unit { override fun invoke(date: String) { dateState.value = date; tabState.value = Tab.Today } }
