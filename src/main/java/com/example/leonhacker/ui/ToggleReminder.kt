/*
 * A one-argument callback that turns the new on value into a SetReminderEnabled action and hands
 * it, with the shared scope and state holders, to mutate.
 */
package com.example.leonhacker.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.example.leonhacker.data.Reminder
import kotlinx.coroutines.CoroutineScope

internal class ToggleReminder(
    private val ctx: Context,
    private val r: Reminder,
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val reminders: MutableState<List<Reminder>>,
    private val exactAllowed: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val loading: MutableState<Boolean>,
) : (Boolean) -> Unit {

    override fun invoke(on: Boolean) {
        // A new action is built on each call, so the value saved is the one passed in, not a flip
        // of the stored flag; for example, invoke(false) saves r with enabled = false.
        mutate(
            scope, busy, ctx, reminders, exactAllowed, error, loading,
            SetReminderEnabled(ctx, r, on),
        )
    }
}
