package com.example.leonhacker

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.leonhacker.data.Habit
import com.example.leonhacker.timer.TimerState
import com.example.leonhacker.ui.theme.borderDim
import com.example.leonhacker.ui.theme.cyanInk
import com.example.leonhacker.ui.theme.orange
import com.example.leonhacker.ui.theme.surfaceDark
import com.example.leonhacker.ui.theme.surfaceVariantDark
import com.example.leonhacker.ui.theme.textMuted
import com.example.leonhacker.ui.theme.textPrimary

/**
 * One habit card, called from [HabitItemContent] with that item's composer. [isPending] marks a habit
 * with an action still waiting in the outbox.
 */
internal fun HabitCard(
    habit: Habit, isPending: Boolean, busy: Boolean, timerState: TimerState?, timerElapsed: Long,
    onAct: (Habit, String, Double?, Int?) -> Unit,
    onStartTimer: () -> Unit, onPauseTimer: () -> Unit, onResumeTimer: () -> Unit, onStopTimer: () -> Unit,
    onLongPress: () -> Unit, composer: Composer, changed: Int, invalid: Int,
) {
    val body: @Composable () -> Unit = {
        HabitCardBody(habit, isPending, busy, timerState, timerElapsed, onAct, onStartTimer, onPauseTimer, onResumeTimer, onStopTimer, onLongPress)
    }
    uncheckedCast<Function2<Composer, Int, Unit>>(body).invoke(composer, 0)
}

private fun Double.trim0(): String = if (this % 1.0 == 0.0) toInt().toString() else toString()

@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun HabitCardBody(
    h: Habit, pending: Boolean, busy: Boolean, timer: TimerState?, elapsed: Long,
    onAct: (Habit, String, Double?, Int?) -> Unit,
    onStart: () -> Unit, onPause: () -> Unit, onResume: () -> Unit, onStop: () -> Unit, onLongPress: () -> Unit,
) {
    val color = h.color.hex()
    val shape = RoundedCornerShape(14.dp)
    Column(
        Modifier.fillMaxWidth().padding(vertical = 4.dp).clip(shape).background(surfaceDark)
            .border(1.dp, if (h.done) color else borderDim, shape)
            .combinedClickable(onClick = HabitCardAction, onLongClick = onLongPress)
            .padding(12.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            if (h.type == "boolean") {
                Box(
                    Modifier.size(30.dp).clip(CircleShape).background(if (h.done) color else surfaceVariantDark)
                        .border(2.dp, color, CircleShape).semantics { contentDescription = "Tick ${h.name}" }
                        .tap(!busy) { onAct(h, "toggle", null, null) },
                    contentAlignment = Alignment.Center
                ) { if (h.done) Text("✓", color = cyanInk, fontWeight = FontWeight.Bold) }
                Spacer(Modifier.width(12.dp))
            }
            Column(Modifier.weight(1f)) {
                Text(h.name, color = textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                val sub = when {
                    h.skipped -> "Skipped"
                    h.type == "quantity" || h.type == "measurement" ->
                        h.value.trim0() + (h.target?.let { " / ${it.trim0()}" } ?: "") + (h.unit?.let { " $it" } ?: "")
                    h.type == "duration" -> "${h.minutes}" + (h.target?.let { " / ${it.trim0()}" } ?: "") + " min"
                    else -> if (h.done) "Done" else ""
                }
                if (sub.isNotEmpty()) Text(sub, color = textMuted, fontSize = 12.sp)
            }
            if (pending) Text("⏳", fontSize = 12.sp, modifier = Modifier.semantics { contentDescription = "Pending" })
            if (h.streak > 0) Text("🔥 ${h.streak}", color = orange, fontSize = 12.sp, modifier = Modifier.padding(start = 6.dp))
            if (busy) CircularProgressIndicator(Modifier.padding(start = 6.dp).size(14.dp), color = color, strokeWidth = 2.dp)
        }
        Row(Modifier.padding(top = 8.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            when (h.type) {
                "quantity", "measurement" -> {
                    CardButton("−", !busy) { onAct(h, "set", (h.value - 1).coerceAtLeast(0.0), null) }
                    CardButton("+", !busy) { onAct(h, "set", h.value + 1, null) }
                }
                "duration" -> if (timer == null) CardButton("Start", !busy, onStart) else {
                    val s = elapsed / 1000
                    Text("%d:%02d:%02d".format(s / 3600, s / 60 % 60, s % 60), color = color, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    if (timer.running) CardButton("Pause", true, onPause) else CardButton("Resume", true, onResume)
                    CardButton("Stop", true, onStop)
                }
            }
            Spacer(Modifier.weight(1f))
            if (h.skipped || h.fraction > 0 || h.done) CardButton("Clear", !busy) { onAct(h, "clear", null, null) }
            if (!h.skipped && h.flexibility != "must") CardButton("Skip", !busy) { onAct(h, "skip", null, null) }
        }
    }
}

@Composable
private fun CardButton(label: String, enabled: Boolean, onClick: () -> Unit) {
    Box(
        Modifier.clip(RoundedCornerShape(10.dp)).background(surfaceVariantDark).tap(enabled, onClick)
            .padding(horizontal = 12.dp, vertical = 6.dp),
        contentAlignment = Alignment.Center
    ) { Text(label, color = if (enabled) textPrimary else textMuted, fontSize = 13.sp) }
}
