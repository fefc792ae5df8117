/*
 * Callback that forwards its fixed, possibly null id to onMove when invoked.
 */
package com.example.leonhacker.ui

internal class MoveHabitDialogAction(
    private val onMove: (Long?) -> Unit,
    private val id: Long?,
) : () -> Unit {
    override fun invoke() {
        onMove(id)
    }
}
