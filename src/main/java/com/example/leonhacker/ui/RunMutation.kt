package com.example.leonhacker.ui

/**
 * Выполняет одну серверную мутацию (создание/переименование/удаление категории
 * или перенос привычки) внутри корутины.
 */
internal suspend fun runMutation(block: () -> Unit) {
    // Called directly, so any exception from block reaches the caller.
    block()
}
