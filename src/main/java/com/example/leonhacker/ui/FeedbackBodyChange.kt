/*
 * Callback that writes each edited body text straight into the shared body state.
 */
package com.example.leonhacker.ui

import androidx.compose.runtime.MutableState

internal class FeedbackBodyChange(
    private val body: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        body.value = it
    }
}
