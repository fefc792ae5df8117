/*
 * Fills the save button's row: while the shared saving flag is true it shows a small spinner in
 * the ink colour, otherwise the "Save profile" label. Because the flag is read during composition,
 * changing it recomposes the button content.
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

internal class ProfileSaveButtonContent(private val saving: MutableState<Boolean>) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        if (saving.value) CircularProgressIndicator(Modifier.size(18.dp), color = cyanInk, strokeWidth = 2.dp)
        else Text("Save profile", fontWeight = FontWeight.SemiBold)
    }
}
