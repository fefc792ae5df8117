/*
 * Invoking this callable passes fromDrawer the scope, drawerState and a block that sets showAbout
 * to true.
 */
package com.example.leonhacker

import androidx.compose.material3.DrawerState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class DrawerAboutAction(
    private val showAbout: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val drawerState: DrawerState
) : () -> Unit { override fun invoke() { fromDrawer(scope, drawerState) { showAbout.value = true } } }
