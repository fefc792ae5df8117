package com.example.leonhacker.ui

import androidx.compose.runtime.MutableState
import com.example.leonhacker.data.Reminder
import java.util.Locale

class SaveReminderAction(private val onSave: (Reminder) -> Unit,
                         private val initial: Reminder?,
                         private val kindState: MutableState<String>,
                         private val habitIdState: MutableState<Long?>,
                         private val hourState: MutableState<Int>,
                         private val minuteState: MutableState<Int>,
                         private val daysState: MutableState<Set<Int>>,
                         private val messageState: MutableState<String>) : (() -> Unit) {
    override fun invoke() {
        // Without initial, id is 0 and enabled is true. Time is zero-padded in Latin digits,
        // whatever the locale: hour 7, minute 5 gives "07:05". Days are sorted; a blank or
        // whitespace-only message becomes null.
        onSave(
            Reminder(
                initial?.id ?: 0L,
                // Summary reminders are not tied to a habit
                if (kindState.value == "summary") null else habitIdState.value,
                null,
                String.format(Locale.US, "%02d:%02d", hourState.value, minuteState.value),
                daysState.value.sorted(),
                messageState.value.trim().ifBlank { null },
                kindState.value,
                initial?.enabled ?: true))
    }
}
