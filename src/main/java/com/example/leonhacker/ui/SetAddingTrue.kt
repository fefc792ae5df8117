/*
 * A callback that sets the shared adding flag to true each time it runs.
 */
package com.example.leonhacker.ui

import androidx.compose.runtime.MutableState

internal class SetAddingTrue(
    private val adding: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        adding.value = true
    }
}
