/*
 * Builds a text-change handler that writes each new name value into state.
 */
package com.example.leonhacker.ui

import androidx.compose.runtime.MutableState

internal fun profileNameChanged(name: MutableState<String>): (String) -> Unit = { name.value = it }
