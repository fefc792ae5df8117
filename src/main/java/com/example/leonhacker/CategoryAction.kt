/*
 * Toggles the category filter: selects this action's category, or clears it to null when it is
 * already selected.
 */
package com.example.leonhacker

import androidx.compose.runtime.MutableState

internal class CategoryAction(private val selected: String, private val category: MutableState<String?>) : () -> Unit {
    override fun invoke() {
        category.value = if (category.value == selected) null else selected
    }
}
