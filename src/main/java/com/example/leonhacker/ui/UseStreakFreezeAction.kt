package com.example.leonhacker.ui

import android.content.Context
import com.example.leonhacker.data.Api

// Spends a streak freeze on the given date.
internal class UseStreakFreezeAction(
    private val ctx: Context,
    private val date: String,
) : () -> Unit {
    override fun invoke() {
        // The date string goes to the API unchanged; nothing here checks its format.
        Api.useStreakFreeze(ctx, date)
    }
}
