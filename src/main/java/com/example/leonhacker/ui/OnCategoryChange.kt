/*
 * Sets the category id from text; empty or non-numeric input stores null.
 */
package com.example.leonhacker.ui

import androidx.compose.runtime.MutableState

internal class OnCategoryChange(
    private val categoryIdState: MutableState<Long?>,
) : (String) -> Unit {
    override fun invoke(v: String) { categoryIdState.value = v.toLongOrNull() }
}
