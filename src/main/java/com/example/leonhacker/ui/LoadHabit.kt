package com.example.leonhacker.ui

import android.content.Context
import com.example.leonhacker.data.Api
import com.example.leonhacker.data.HabitDetail

/**
 * Only an existing habit has a detail to load, so habitId is never null here.
 */
internal suspend fun loadHabit(ctx: Context, habitId: Long): HabitDetail =
    Api.habit(ctx, habitId)
