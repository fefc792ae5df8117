/*
 * Action that sets the shared sort state to the mode it was built with, whatever the state held
 * before.
 */
package com.example.leonhacker

import androidx.compose.runtime.MutableState

internal class SortModeAction(private val mode: SortMode, private val sort: MutableState<SortMode>) : () -> Unit {
    override fun invoke() {
        sort.value = mode
    }
}
