package com.example.leonhacker.ui

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Выполняет одну серверную мутацию (создание/переименование/удаление категории
 * или перенос привычки) внутри корутины.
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
