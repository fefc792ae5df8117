/*
 * A callback that stores its reminder in the editing state holder, so any reader of that state
 * sees this reminder.
 */
package com.example.leonhacker.ui

import androidx.compose.runtime.MutableState
import com.example.leonhacker.data.Reminder

internal class EditReminder(
    private val r: Reminder,
    private val editing: MutableState<Reminder?>,
) : () -> Unit {

    override fun invoke() {
        editing.value = r
    }
}
