/*
 * Only calls Api.deleteGoal with this goal's id; DeleteGoalConfirm passes it to mutate.
 */
package com.example.leonhacker.ui

import android.content.Context
import com.example.leonhacker.data.Api
import com.example.leonhacker.data.Goal

internal class DeleteGoalClick(private val ctx: Context, private val g: Goal) : () -> Unit {
    override fun invoke() {
        Api.deleteGoal(ctx, g.id)
    }
}
