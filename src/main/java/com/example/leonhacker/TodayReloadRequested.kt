package com.example.leonhacker

import androidx.compose.runtime.MutableState

/**
 * Invoking this bumps reloadKeyState, so every screen keyed on it reloads.
 */
class TodayReloadRequested(
    private val reloadKeyState: MutableState<Int>
) : () -> Unit { override fun invoke() { reloadKeyState.value++ } }
