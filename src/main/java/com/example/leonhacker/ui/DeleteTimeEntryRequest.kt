/*
 * Packs everything needed to delete one time entry into a no-argument callable, so a click handler
 * can start the delete without holding the dialog's state itself.
 */
package com.example.leonhacker.ui

import android.content.Context

import androidx.compose.runtime.MutableState

import com.example.leonhacker.data.TimeEntry

import kotlinx.coroutines.CoroutineScope

class DeleteTimeEntryRequest(
    private val ctx: Context,
    private val entry: TimeEntry,
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val dirty: MutableState<Boolean>,
    private val date: String,
    private val habitId: Long,
    private val entries: MutableState<List<TimeEntry>>,
    private val error: MutableState<String?>,
    private val loading: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // The delete is wrapped as a DeleteTimeEntryAction and passed, with the shared dialog
        // state, to timeSessionsDialogMutate.
        timeSessionsDialogMutate(
            scope, busy, dirty, ctx, date, habitId, entries, error, loading,
            DeleteTimeEntryAction(ctx, entry),
        )
    }
}
