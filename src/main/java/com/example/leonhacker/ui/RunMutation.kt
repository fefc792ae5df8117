package com.example.leonhacker.ui

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs one server mutation (creating, renaming or deleting a category, or moving a habit)
 * inside a coroutine.
 *
 * It is marked suspend, but block runs directly on the caller's dispatcher.
 * With [offMain] it runs one reminder mutation off the calling (main) thread instead.
 */
internal suspend fun runMutation(offMain: Boolean = false, block: () -> Unit) {
    if (offMain) {
        // Blocking API work runs on IO, then resumes on the caller's context.
        withContext(Dispatchers.IO) { block() }
        return
    }
    // Called directly, so any exception from block reaches the caller.
    block()
}
