package com.example.leonhacker.ui

import android.content.Context
import com.example.leonhacker.data.Api

// Creates a goal with the default colour, linked to the given ids.
internal class CreateGoalAction(
    private val ctx: Context,
    private val name: String,
    private val ids: List<Long>,
) : () -> Unit {
    override fun invoke() {
        // The colour is fixed here, so callers of this action cannot choose one.
        Api.createGoal(ctx, name, null, "#22d3ee", ids)
    }
}
