/*
 * Handles the Save click for an interrupted timer by turning the typed minutes into seconds and
 * logging them for the timer's habit off the main thread. It then dismisses the interrupted timer
 * and clears the saving flag. The flag is raised before the coroutine starts, so the button shows
 * its spinner at once.
 */
package com.example.leonhacker

import android.content.Context
import androidx.compose.runtime.MutableState
import com.example.leonhacker.data.Api
import com.example.leonhacker.timer.TimerState
import com.example.leonhacker.timer.TimerStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class InterruptedTimerSaveClick(
    private val scope: CoroutineScope,
    private val minutesText: MutableState<String>,
    private val saving: MutableState<Boolean>,
    private val onSaved: () -> Unit,
    private val context: Context,
    private val timerState: TimerState,
) : () -> Unit {
    override fun invoke() {
        // Text that isn't an integer, including empty text, counts as 0 and skips logging; the
        // timer is still dismissed.
        val minutes = minutesText.value.toIntOrNull() ?: 0
        saving.value = true
        scope.launch {
            if (minutes > 0) {
                // Seconds, e.g. "25" gives 25 * 60 = 1500.
                val elapsed = minutes * 60
                withContext(Dispatchers.IO) {
                    // A failed log still dismisses the interrupted timer
                    runCatching {
                        Api.log(
                            context,
                            timerState.habitId,
                            "timer",
                            null,
                            elapsed,
                            timerState.date.takeIf { it.isNotEmpty() },
                        )
                    }
                }
            }
            TimerStore.dismissInterrupted()
            saving.value = false
            onSaved()
        }
    }
}
