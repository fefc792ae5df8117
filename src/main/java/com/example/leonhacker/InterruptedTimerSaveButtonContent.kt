/*
 * Renders the interrupted-timer Save button's content from a shared saving flag that the matching
 * click handler sets while its save runs, showing a small spinner in place of the label.
 */
package com.example.leonhacker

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

internal class InterruptedTimerSaveButtonContent(
    private val saving: MutableState<Boolean>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // Reading the state here subscribes this composable, so it recomposes when the flag flips.
        if (saving.value) {
            CircularProgressIndicator(
                modifier = Modifier.size(18.dp),
                color = cyanInk,
                strokeWidth = 2.dp,
            )
        } else {
            Text("Save", fontWeight = FontWeight.SemiBold)
        }
    }
}
