/*
 * Callback bound to one kind value k; invoking it makes k the selected kind.
 */
package com.example.leonhacker.ui

import androidx.compose.runtime.MutableState

internal class FeedbackKindSelected(
    private val k: String,
    private val kind: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        kind.value = k
    }
}
