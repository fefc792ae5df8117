/*
 * Suspending wrapper that fetches the CategoryBoard from Api.categoryBoard using the given
 * context.
 */
package com.example.leonhacker.ui

import android.content.Context

import com.example.leonhacker.data.Api
import com.example.leonhacker.data.CategoryBoard

internal suspend fun loadCategoryBoard(ctx: Context): CategoryBoard =
    Api.categoryBoard(ctx)
