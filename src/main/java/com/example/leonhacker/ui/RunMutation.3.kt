package com.example.leonhacker.ui

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Runs one reminder mutation off the calling (main) thread. */
internal suspend fun runMutation(block: () -> Unit) {
    // Blocking API work runs on IO, then resumes on the caller's context.
    withContext(Dispatchers.IO) { block() }
}
