/*
 * Action that flips the shared onlyLeft flag each time it runs.
 */
package com.example.leonhacker

import androidx.compose.runtime.MutableState

internal class OnlyLeftToggle(private val onlyLeft: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        onlyLeft.value = !onlyLeft.value
    }
}
