package com.example.leonhacker.ui

import android.content.Context
import com.example.leonhacker.data.Api
import com.example.leonhacker.data.HabitDetail

/**
 * A null habitId is passed to Api.habit unchanged.
 */
private suspend fun loadHabit(ctx: Context, habitId: Long?): HabitDetail =
    Api.habit(ctx, habitId)
