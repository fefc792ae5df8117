package com.example.leonhacker

import androidx.compose.material3.DrawerState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Invoking this opens the drawer from the More tab, using the given scope and drawerState.
 */
class MoreDrawerAction(
    private val scope: CoroutineScope,
    private val drawerState: DrawerState
) : () -> Unit { override fun invoke() { scope.launch { drawerState.open() } } }
