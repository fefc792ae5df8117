/*
 * Holds one timer's progress. Elapsed time is the banked accumulatedMs plus, while runningSinceMs
 * is above zero, the span since it; a zero runningSinceMs means paused.
 */
package com.example.leonhacker.timer

/** The in-progress timer; running while [runningSinceMs] is set, paused with only [accumulatedMs]. */
data class TimerState(
    val habitId: Long,
    val habitName: String,
    val date: String,
    val accumulatedMs: Long,
    val runningSinceMs: Long,
    val heartbeatMs: Long,
) {
    val running: Boolean get() = runningSinceMs > 0

    fun elapsedMs(now: Long = System.currentTimeMillis()): Long =
        accumulatedMs + if (running) now - runningSinceMs else 0L
}
