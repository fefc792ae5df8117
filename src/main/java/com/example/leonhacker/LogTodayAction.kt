/*
 * Records one action on a habit for a given date by passing its id and inputs to Api.log,
 * returning the resulting Today.
 */
package com.example.leonhacker

import android.content.Context
import com.example.leonhacker.data.Api
import com.example.leonhacker.data.Habit
import com.example.leonhacker.data.Today

internal suspend fun logTodayAction(
    context: Context,
    habit: Habit,
    action: String,
    value: Double?,
    seconds: Int?,
    date: String,
): Today {
    return Api.log(context, habit.id, action, value, seconds, date)
}
