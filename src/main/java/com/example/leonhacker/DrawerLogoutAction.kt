/*
 * Invoking this callable passes fromDrawer the scope, drawerState and a block that sets
 * confirmLogout to true.
 */
package com.example.leonhacker

import androidx.compose.material3.DrawerState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class DrawerLogoutAction(
    private val confirmLogout: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val drawerState: DrawerState
) : () -> Unit { override fun invoke() { fromDrawer(scope, drawerState) { confirmLogout.value = true } } }
