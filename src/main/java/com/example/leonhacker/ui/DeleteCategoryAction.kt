/*
 * Callback that, when invoked, asks Api to delete the captured category, passing only its id and
 * the context.
 */
package com.example.leonhacker.ui

import android.content.Context

import com.example.leonhacker.data.Api
import com.example.leonhacker.data.Category

internal class DeleteCategoryAction(
    private val ctx: Context,
    private val c: Category,
) : () -> Unit {
    override fun invoke() {
        Api.deleteCategory(ctx, c.id)
    }
}
