package com.example.leonhacker

import androidx.compose.runtime.MutableState

/**
 * Invoking this bumps reloadKeyState, so every screen keyed on it reloads.
 */
class MoreReloadRequested(
    private val reloadKeyState: MutableState<Int>
) : () -> Unit { override fun invoke() { reloadKeyState.value++ } }
