package com.example.leonhacker.ui

/**
 * It is marked suspend, but block runs directly on the caller's dispatcher.
 */
internal suspend fun runMutation(block: () -> Unit) {
    block()
}
