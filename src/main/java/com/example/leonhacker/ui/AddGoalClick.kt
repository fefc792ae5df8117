/*
 * Click handler that only sets the shared addingGoal state to true.
 */
package com.example.leonhacker.ui

import androidx.compose.runtime.MutableState

internal class AddGoalClick(private val addingGoal: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        addingGoal.value = true
    }
}
