/*
 * Callback that writes each edited subject text straight into the shared subject state.
 */
package com.example.leonhacker.ui

import androidx.compose.runtime.MutableState

internal class FeedbackSubjectChange(
    private val subject: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        subject.value = it
    }
}
