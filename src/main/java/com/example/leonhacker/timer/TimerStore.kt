package com.example.leonhacker.timer

import android.content.Context
import android.content.SharedPreferences

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Single source of truth for the in-progress timer, persisted in SharedPreferences.
 */
object TimerStore {
    // A running timer whose heartbeat is older than this is treated as interrupted.
    private const val STALE_MS = 90_000L

    private val _state = MutableStateFlow<TimerState?>(null)
    val state: StateFlow<TimerState?> = _state

    /** Non-null after [load] finds a running timer with a stale heartbeat; reset by [dismissInterrupted]. */
    private val _interrupted = MutableStateFlow<TimerState?>(null)
    val interrupted: StateFlow<TimerState?> = _interrupted

    /** Set to the current time by [markSaved] so observers can react to a save. */
    private val _saved = MutableStateFlow(0L)
    val saved: StateFlow<Long> = _saved
    fun markSaved() { _saved.value = System.currentTimeMillis() }

    private fun prefs(ctx: Context) =
        ctx.getSharedPreferences("leon_timer", Context.MODE_PRIVATE)

    fun load(ctx: Context) {
        val p = prefs(ctx)
        // A habit_id of 0 marks "no saved timer", so a state saved with habitId 0 loads back as
        // null.
        if (p.getLong("habit_id", 0L) == 0L) { _state.value = null; return }
        val s = TimerState(
            habitId = p.getLong("habit_id", 0L),
            habitName = p.getString("habit_name", "") ?: "",
            date = p.getString("date", "") ?: "",
            accumulatedMs = p.getLong("accumulated", 0L),
            runningSinceMs = p.getLong("running_since", 0L),
            heartbeatMs = p.getLong("heartbeat", 0L)
        )
        // A timer is stale only when strictly more than STALE_MS have passed. A heartbeat 100_000
        // ms old is dropped, but one exactly 90_000 ms old is kept.
        if (s.running && System.currentTimeMillis() - s.heartbeatMs > STALE_MS) {
            // The heartbeat went stale: drop the persisted timer and report it as interrupted.
            clear(ctx)
            _interrupted.value = s
            _state.value = null
        } else {
            _state.value = s
        }
    }

    fun save(ctx: Context, s: TimerState) {
        prefs(ctx).edit()
            .putLong("habit_id", s.habitId)
            .putString("habit_name", s.habitName)
            .putString("date", s.date)
            .putLong("accumulated", s.accumulatedMs)
            .putLong("running_since", s.runningSinceMs)
            .putLong("heartbeat", s.heartbeatMs)
            .apply()
        // apply() writes to disk in the background, so observers see the new state before it is
        // stored.
        _state.value = s
    }

    fun clear(ctx: Context) {
        // Wipes every key in the "leon_timer" file, not just the timer fields.
        prefs(ctx).edit().clear().apply()
        _state.value = null
    }

    /** Clears the interrupted timer notice. */
    fun dismissInterrupted() { _interrupted.value = null }
}
