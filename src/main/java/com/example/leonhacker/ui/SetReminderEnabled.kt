/*
 * A callback that saves a copy of its reminder with enabled set to the chosen value, leaving the
 * original reminder object untouched.
 */
package com.example.leonhacker.ui

import android.content.Context
import com.example.leonhacker.data.Api
import com.example.leonhacker.data.Reminder

internal class SetReminderEnabled(
    private val ctx: Context,
    private val r: Reminder,
    private val on: Boolean,
) : () -> Unit {

    override fun invoke() {
        Api.saveReminder(ctx, r.copy(enabled = on))
    }
}
