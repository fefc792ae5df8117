/*
 * Callback that, when invoked, hands the captured habit's id and target to Api.moveHabit.
 */
package com.example.leonhacker.ui

import android.content.Context

import com.example.leonhacker.data.Api
import com.example.leonhacker.data.CategoryHabit

internal class MoveHabitAction(
    private val ctx: Context,
    private val h: CategoryHabit,
    private val target: Long?,
) : () -> Unit {
    override fun invoke() {
        // A null target is passed through unchanged.
        Api.moveHabit(ctx, h.id, target)
    }
}
