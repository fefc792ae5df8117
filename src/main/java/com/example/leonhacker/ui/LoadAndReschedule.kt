package com.example.leonhacker.ui

import android.content.Context
import com.example.leonhacker.data.Api
import com.example.leonhacker.data.Reminder
import com.example.leonhacker.reminder.ReminderScheduler

/** Loads the full reminder list and re-arms every alarm derived from it. */
internal suspend fun loadAndReschedule(ctx: Context): List<Reminder> {
    val all = Api.reminders(ctx)
    // Re-arms alarms from the list just loaded, before returning that same list.
    ReminderScheduler.rescheduleAll(ctx, all)
    return all
}
