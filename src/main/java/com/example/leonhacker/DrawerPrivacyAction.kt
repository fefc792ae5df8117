/*
 * When called, it hands fromDrawer the coroutine scope, drawer state and a lambda that switches
 * showPrivacy on.
 */
package com.example.leonhacker

import androidx.compose.material3.DrawerState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class DrawerPrivacyAction(
    private val showPrivacy: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val drawerState: DrawerState
) : () -> Unit { override fun invoke() { fromDrawer(scope, drawerState) { showPrivacy.value = true } } }
