/*
 * Suspends while Api.categories loads the category list for the given context.
 */
package com.example.leonhacker.ui

import android.content.Context
import com.example.leonhacker.data.Api
import com.example.leonhacker.data.Category

internal suspend fun loadCategories(ctx: Context): List<Category> =
    Api.categories(ctx)
