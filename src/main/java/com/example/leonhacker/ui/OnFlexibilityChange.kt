/*
 * Stores flexibility text exactly as received; this callback neither parses nor checks it.
 */
package com.example.leonhacker.ui

import androidx.compose.runtime.MutableState

internal class OnFlexibilityChange(
    private val flexibilityState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(v: String) { flexibilityState.value = v }
}
