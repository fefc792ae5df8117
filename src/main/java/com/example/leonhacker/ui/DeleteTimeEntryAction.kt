/*
 * Callable that, when invoked, asks Api.deleteTime to remove the held entry by its id.
 */
package com.example.leonhacker.ui

import android.content.Context

import com.example.leonhacker.data.Api
import com.example.leonhacker.data.TimeEntry

class DeleteTimeEntryAction(private val ctx: Context, private val entry: TimeEntry) : () -> Unit {
    override fun invoke() {
        Api.deleteTime(ctx, entry.id)
    }
}
