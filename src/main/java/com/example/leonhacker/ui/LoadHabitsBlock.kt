/*
 * A suspending function object that returns the categories Api.allHabits gives for the context
 * passed at construction.
 */
package com.example.leonhacker.ui

import android.content.Context
import com.example.leonhacker.data.Api
import com.example.leonhacker.data.Category
import kotlinx.coroutines.CoroutineScope

class LoadHabitsBlock(private val ctx: Context) : (suspend (CoroutineScope) -> List<Category>) {
    override suspend fun invoke(scope: CoroutineScope): List<Category> {
        return Api.allHabits(ctx)
    }
}
