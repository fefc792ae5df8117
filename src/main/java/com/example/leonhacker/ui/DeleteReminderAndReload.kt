/*
 * A no-argument callback that builds a DeleteReminder action and hands it, together with the
 * screen's coroutine scope and shared state holders, to mutate.
 */
package com.example.leonhacker.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.example.leonhacker.data.Reminder
import kotlinx.coroutines.CoroutineScope

internal class DeleteReminderAndReload(
    private val ctx: Context,
    private val r: Reminder,
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val reminders: MutableState<List<Reminder>>,
    private val exactAllowed: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val loading: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        // The argument order must follow mutate's parameter list, since busy, exactAllowed and
        // loading all share the type MutableState<Boolean> and a swap would still compile.
        mutate(
            scope, busy, ctx, reminders, exactAllowed, error, loading,
            DeleteReminder(ctx, r),
        )
    }
}
