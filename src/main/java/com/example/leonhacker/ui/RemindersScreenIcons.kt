/*
 * Supplies one composable lambda that draws the plus icon, with a screen-reader label, for the
 * reminders screen's add button.
 */
package com.example.leonhacker.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/** Icon content of the reminders screen's add button. */
object RemindersScreenIcons {
    internal val newReminderIcon: @Composable () -> Unit = {
                Icon(Icons.Default.Add, contentDescription = "New reminder")
            }
}
