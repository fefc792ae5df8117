/*
 * Click handler that only sets the shared addingTemplate state to true.
 */
package com.example.leonhacker.ui

import androidx.compose.runtime.MutableState

internal class AddTemplateClick(private val addingTemplate: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        addingTemplate.value = true
    }
}
