/*
 * Shows the profile's panels as one comma-separated line, each entry capitalised by
 * ProfilePanelsFormatter; an empty list gives empty text.
 */
package com.example.leonhacker.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

import com.example.leonhacker.data.Profile

internal class ProfilePanelsContent(private val profile: Profile) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(columnScope: ColumnScope) {
        Body(profile.panels.joinToString(", ", transform = ProfilePanelsFormatter))
    }
}
