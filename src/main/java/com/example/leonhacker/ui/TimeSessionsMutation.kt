package com.example.leonhacker.ui

// Runs a single time-sessions mutation block.
fun runTimeSessionsMutation(block: () -> Unit) = block()
