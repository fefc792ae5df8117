/*
 * Callable that saves minutes by updating the target entry, or else adding one for the habit and
 * date.
 */
package com.example.leonhacker.ui

import android.content.Context

import com.example.leonhacker.data.Api
import com.example.leonhacker.data.TimeEntry

class SaveTimeEntryAction(
    private val target: TimeEntry?,
    private val ctx: Context,
    private val minutes: Int,
    private val habitId: Long,
    private val date: String,
) : () -> Unit {
    override fun invoke() {
        // An update is sent for any minutes value, but a new entry is added only when minutes is
        // above zero.
        if (target != null) {
            Api.updateTime(ctx, target.id, minutes)
        } else if (minutes > 0) {
            Api.addTime(ctx, habitId, minutes, date)
        }
    }
}
