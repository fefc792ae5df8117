/*
 * Stores the every field's raw text unchanged; no number parsing happens here.
 */
package com.example.leonhacker.ui

import androidx.compose.runtime.MutableState

internal class OnEveryChange(
    private val everyState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(v: String) { everyState.value = v }
}
