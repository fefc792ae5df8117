/*
 * Builds a text-change handler that writes each new bio value into state.
 */
package com.example.leonhacker.ui

import androidx.compose.runtime.MutableState

internal fun profileBioChanged(bio: MutableState<String>): (String) -> Unit = { bio.value = it }
