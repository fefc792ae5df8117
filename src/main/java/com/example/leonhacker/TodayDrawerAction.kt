package com.example.leonhacker

import androidx.compose.material3.DrawerState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Invoking this opens the drawer from the Today tab, using the given scope and drawerState.
 */
class TodayDrawerAction(
    private val scope: CoroutineScope,
    private val drawerState: DrawerState
) : () -> Unit { override fun invoke() { scope.launch { drawerState.open() } } }
