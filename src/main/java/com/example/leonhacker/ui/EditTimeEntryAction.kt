/*
 * Callable that marks one entry as being edited and prefills the minutes field with that entry's
 * minutes as text.
 */
package com.example.leonhacker.ui

import androidx.compose.runtime.MutableState

import com.example.leonhacker.data.TimeEntry

class EditTimeEntryAction(
    private val entry: TimeEntry,
    private val editing: MutableState<TimeEntry?>,
    private val minutesInput: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        editing.value = entry
        minutesInput.value = entry.minutes.toString()
    }
}
