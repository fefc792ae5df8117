package com.example.leonhacker.ui

import androidx.compose.runtime.MutableState

/** Toggles the mood to [score], or clears it when that score is already selected. */
internal class MoodToggle(private val on: Boolean, private val score: Int, private val moodState: MutableState<Int?>) : Function0<Unit> {
    override operator fun invoke() {
        // Tapping the already selected score clears mood to null instead.
        setMood(moodState, if (on) null else score)
    }
}
