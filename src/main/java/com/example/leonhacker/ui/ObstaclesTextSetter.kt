package com.example.leonhacker.ui

import androidx.compose.runtime.MutableState

/** Writes the typed journal text into the obstacles state. */
internal class ObstaclesTextSetter(private val obstaclesState: MutableState<String>) : Function1<String, Unit> {
    override operator fun invoke(it: String) {
        // Stores the typed text unchanged; no trimming happens here.
        setObstacles(obstaclesState, it)
    }
}
