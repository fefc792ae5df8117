package com.example.leonhacker.ui

import android.content.Context

import com.example.leonhacker.data.Api
import com.example.leonhacker.data.TimeEntry

// Loads the day's time entries for the dialog.
fun reloadTimeEntries(ctx: Context, date: String): List<TimeEntry> =
    Api.timeEntries(ctx, date)
