package com.example.leonhacker.ui

import android.content.Context

import com.example.leonhacker.data.Api
import com.example.leonhacker.data.NewHabit

import kotlinx.coroutines.CoroutineScope

// Creates the habit when it has no id yet, otherwise updates the existing one.
internal fun saveHabit(habitId: Long?, ctx: Context, habit: NewHabit): suspend CoroutineScope.() -> Unit = {
    if (habitId == null) {
        // This block runs only when launched; habitId and habit are fixed when saveHabit is
        // called.
        Api.createHabit(ctx, habit)
    } else {
        Api.updateHabit(ctx, habitId, habit)
    }
}
