/*
 * Renders one habit row of a lazy list: it looks up the habit at index, reads its pending, busy
 * and timer status from the shared states, and emits a HabitCard wired to callbacks. Action
 * buttons go through actOnHabit with the shared scope, date and states, timer buttons call
 * TimerService with ctx, and a long press stores the habit in menuState. Before any of this, the
 * composer is asked whether itemScope or index changed, so the row body can be skipped.
 */
package com.example.leonhacker

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.example.leonhacker.data.Habit
import com.example.leonhacker.data.Today
import com.example.leonhacker.timer.TimerService
import com.example.leonhacker.timer.TimerState
import kotlinx.coroutines.CoroutineScope

internal class HabitItemContent(
    private val items: List<Habit>,
    private val menuState: MutableState<Habit?>,
    private val todayState: MutableState<Today?>,
    private val busyState: MutableState<Set<Long>>,
    private val timerState: State<TimerState?>,
    private val tickState: MutableState<Long>,
    private val scope: CoroutineScope,
    private val ctx: Context,
    private val date: String,
    private val errorState: MutableState<String?>,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {

    override fun invoke(
        itemScope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "C145@6530L22:LazyDsl.kt#428nma")
        var dirty: Int
        // itemScope is checked only when the caller left the bits under mask 14 unset: 4 is set if
        // the composer reports a change, else 2. Index works the same way, with 32 or 16 under
        // mask 112.
        if ((changed and 14) == 0) {
            dirty = changed or (if (composer.changed(itemScope)) 4 else 2)
        } else {
            dirty = changed
        }
        if ((changed and 112) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // Worked example: changed = 128 with neither input changed gives dirty = 128|2|16 = 146,
        // so the body is skipped while the composer is skipping. changed = 0 gives 18, which
        // always recomposes.
        if ((dirty and 731) != 146 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(-632812321, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:144)")
            }
            val h = items.get(index)
            // Throws if todayState holds no value, so rows may only be composed once it is set. A
            // habit missing from pendingIds counts as not pending.
            val isPending = todayState.value!!.pendingIds.contains(h.id)
            val busy = busyState.value.contains(h.id)
            // Only the card whose habit owns the running timer gets the timer state and tick
            // count. Every other card sees null and 0.
            val cardTimer = timerState.value?.takeIf { it.habitId == h.id }
            val elapsed = if (timerState.value?.habitId == h.id) tickState.value else 0L
            val onAct: (Habit, String, Double?, Int?) -> Unit = { habit, action, value, seconds ->
                actOnHabit(
                    scope,
                    busyState,
                    ctx,
                    date,
                    todayState,
                    errorState,
                    habit,
                    action,
                    value,
                    seconds
                )
            }
            // Passes a null date when todayState holds no value at the moment the timer is
            // started.
            val onStartTimer: () -> Unit = { TimerService.start(ctx, h.id, h.name, todayState.value?.date) }
            val onPauseTimer: () -> Unit = { TimerService.pause(ctx) }
            val onResumeTimer: () -> Unit = { TimerService.resume(ctx) }
            val onStopTimer: () -> Unit = { TimerService.stop(ctx) }
            // Remembered long-press handler, recreated when the menu state or habit changes
            composer.startReplaceableGroup(511388516)
            sourceInformation(composer, "CC(remember)P(1,2):Composables.kt#9igjgp")
            val invalid = composer.changed(menuState) or composer.changed(h)
            var longPress = composer.rememberedValue()
            // The stored lambda is reused until menuState or the habit changes, or until nothing
            // has been stored yet (Composer.Empty).
            if (invalid || longPress == Composer.Empty) {
                longPress = { menuState.value = h }
                composer.updateRememberedValue(longPress)
            }
            composer.endReplaceableGroup()
            @Suppress("UNCHECKED_CAST")
            val onLongPress = longPress as () -> Unit
            HabitCard(
                habit = h,
                isPending = isPending,
                busy = busy,
                timerState = cardTimer,
                timerElapsed = elapsed,
                onAct = onAct,
                onStartTimer = onStartTimer,
                onPauseTimer = onPauseTimer,
                onResumeTimer = onResumeTimer,
                onStopTimer = onStopTimer,
                onLongPress = onLongPress,
                composer = composer,
                changed = (dirty and 14) shr 3 and 14,
                invalid = 0,
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
