/*
 * Stores message text untrimmed; SaveReminderAction trims it and turns blank into null.
 */
package com.example.leonhacker.ui

import androidx.compose.runtime.MutableState

class SetMessageAction(private val messageState: MutableState<String>) : ((String) -> Unit) {
    override fun invoke(it: String) {
        messageState.value = it
    }
}
