/*
 * Callback object that commits a category edit through Api when invoked, usable as a plain () ->
 * Unit.
 */
package com.example.leonhacker.ui

import android.content.Context

import com.example.leonhacker.data.Api
import com.example.leonhacker.data.Category

internal class CategoryCommitAction(
    private val target: Category?,
    private val ctx: Context,
    private val name: String,
    private val color: String,
) : () -> Unit {
    override fun invoke() {
        // A null target means create; otherwise update by target.id.
        if (target == null) Api.createCategory(ctx, name, color) else Api.updateCategory(ctx, target.id, name, color)
    }
}
