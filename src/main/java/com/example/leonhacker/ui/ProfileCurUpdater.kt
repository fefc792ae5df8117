/*
 * Writes each received string into the held Compose state, replacing its value.
 */
package com.example.leonhacker.ui

import androidx.compose.runtime.MutableState

internal class ProfileCurUpdater(private val current: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) { current.value = it }
}
