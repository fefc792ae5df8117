/*
 * Stores the kind string as given; SaveReminderAction later treats "summary" as having no habit.
 */
package com.example.leonhacker.ui

import androidx.compose.runtime.MutableState

class SetKindAction(private val kindState: MutableState<String>) : ((String) -> Unit) {
    override fun invoke(it: String) {
        kindState.value = it
    }
}
