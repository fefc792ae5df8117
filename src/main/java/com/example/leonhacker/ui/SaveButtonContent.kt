/*
 * Fills a button row with a small spinner while the shared saving flag is true, otherwise a label;
 * saveHabit sets and clears that flag.
 */
package com.example.leonhacker.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.example.leonhacker.ui.theme.cyanInk

@Composable
internal fun RowScope.SaveButtonContent(habitId: Long?, saving: MutableState<Boolean>) {
    if (saving.value) {
        CircularProgressIndicator(
            modifier = Modifier.size(18.dp),
            strokeWidth = 2.dp,
            color = cyanInk,
        )
    } else {
        // A null habitId means a new habit, labelled Add; any id labels Save.
        Text(if (habitId == null) "Add" else "Save", fontWeight = FontWeight.SemiBold)
    }
}
