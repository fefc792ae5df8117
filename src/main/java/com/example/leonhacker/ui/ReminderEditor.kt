/*
 * Builds the dialog for creating or editing a reminder, a nested clock dialog for picking its
 * time, and the list row that shows a saved reminder. ReminderEditor seeds every field from the
 * optional initial reminder and keeps each one in a remembered MutableState. It passes those state
 * holders, not their values, to the action objects that the time card, chips, day boxes, message
 * field and Save button use as handlers. Habit choices come from loadAllHabits, which runs once
 * off the main thread. The clock dialog is composed over the editor only while pickingTime is true
 * and reports back through onPick. ReminderRow reads the same kind keys and WEEKDAYS indices to
 * describe a reminder on one line.
 */
package com.example.leonhacker.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimePicker
import androidx.compose.material3.TimePickerDefaults
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.example.leonhacker.data.Category
import com.example.leonhacker.data.Reminder
import com.example.leonhacker.tap
import com.example.leonhacker.ui.theme.bg
import com.example.leonhacker.ui.theme.borderDim
import com.example.leonhacker.ui.theme.cyan
import com.example.leonhacker.ui.theme.cyanInk
import com.example.leonhacker.ui.theme.orange
import com.example.leonhacker.ui.theme.surfaceDark
import com.example.leonhacker.ui.theme.surfaceVariantDark
import com.example.leonhacker.ui.theme.textMuted
import com.example.leonhacker.ui.theme.textPrimary
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Pairs a stored kind key with its chip label. The keys are the same strings that the when blocks
 * in ReminderEditor and ReminderRow compare against, so renaming a key means changing those blocks
 * too.
 */
private val KINDS = listOf(
    "reminder" to "Plain",
    "smart" to "Skip if done",
    "summary" to "Day summary",
)

// Day index 0 is Saturday.
internal val WEEKDAYS = listOf("Sa", "Su", "Mo", "Tu", "We", "Th", "Fr")

/**
 * Shows the reminder form, where an initial of null means a new reminder. onDismiss serves both
 * for dismissing the dialog from outside and for the Cancel button.
 */
@Composable
fun ReminderEditor(initial: Reminder?, onDismiss: () -> Unit, onSave: (Reminder) -> Unit) {
    val ctx = LocalContext.current
    // Splits the stored time at the colon, so "07:30" gives hour 7 and minute 30. A part that is
    // not a number falls back to 9 for the hour or 0 for the minute.
    val hourState = remember { mutableStateOf(initial?.time?.substringBefore(':')?.toIntOrNull() ?: 9) }
    var hour by hourState
    val minuteState = remember { mutableStateOf(initial?.time?.substringAfter(':')?.toIntOrNull() ?: 0) }
    var minute by minuteState
    // Starts false, so the clock dialog below is only composed after the time card is tapped.
    val pickingTimeState = remember { mutableStateOf(false) }
    var pickingTime by pickingTimeState
    val kindState = remember { mutableStateOf(initial?.kind ?: "reminder") }
    val kind by kindState
    // Days are held as a set of WEEKDAYS indices, so a repeated day in the initial list collapses
    // to one entry. An empty set stands for every day.
    val daysState = remember { mutableStateOf(initial?.days?.toSet() ?: emptySet<Int>()) }
    val days by daysState
    val messageState = remember { mutableStateOf(initial?.message ?: "") }
    val message by messageState
    // A null habitId means no habit, and it matches the empty-string chip in the habit row.
    val habitIdState = remember { mutableStateOf(initial?.habitId) }
    val habitId by habitIdState
    var habits by remember { mutableStateOf<List<Category>>(emptyList()) }
    // Keyed on Unit, this runs once each time the editor enters composition. The load runs on
    // Dispatchers.IO, and runCatching swallows any error, so on failure the habit list simply
    // stays empty.
    LaunchedEffect(Unit) { runCatching { withContext(Dispatchers.IO) { loadAllHabits(ctx) } }.onSuccess { habits = it } }

    Dialog(onDismissRequest = onDismiss) {
        // The 560dp cap, together with the inner column's weight, keeps the title and buttons
        // outside the scrolling part, so they stay in view however long the form grows.
        Column(
            Modifier.fillMaxWidth().heightIn(max = 560.dp).clip(RoundedCornerShape(18.dp))
                .background(bg).border(1.dp, borderDim, RoundedCornerShape(18.dp)).padding(18.dp),
        ) {
            Text(if (initial == null) "New reminder" else "Edit reminder", color = textPrimary,
                fontSize = 16.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(12.dp))
            // With fill = false, this column shrinks to fit a short form instead of stretching to
            // the remaining height.
            Column(Modifier.weight(1f, fill = false).verticalScroll(rememberScrollState())) {
                FieldLabel("Time")
                // The whole time card is a single tap target, and its action receives the
                // picking-time state holder.
                Box(
                    Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(surfaceDark)
                        .border(1.dp, cyan.copy(alpha = 0.35f), RoundedCornerShape(14.dp)).tap(onClick = OpenTimePicker(pickingTimeState))
                        .padding(vertical = 16.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        // Both parts are zero-padded, so hour 7 and minute 5 show as 07:05.
                        Text("%02d:%02d".format(hour, minute), color = cyan, fontSize = 34.sp,
                            fontWeight = FontWeight.Bold)
                        Text("tap to change", color = textMuted, fontSize = 10.sp)
                    }
                }

                Spacer(Modifier.height(14.dp))
                FieldLabel("Kind")
                // The chip whose key equals the current kind is the selected one.
                ChipRow(KINDS, kind, onPick = SetKindAction(kindState))
                // Any kind other than summary or smart gets the plain wording.
                Text(
                    when (kind) {
                        "summary" -> "Sends the day's score — best set for the evening."
                        "smart" -> "Stays quiet if the habit is already done that day."
                        else -> "Always sends at the set time."
                    },
                    color = textMuted,
                    fontSize = 10.sp,
                    modifier = Modifier.padding(top = 4.dp),
                )

                Spacer(Modifier.height(14.dp))
                FieldLabel("Days — none selected means every day")
                Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    // The index i doubles as the stored day value, so the first box is Saturday
                    // (0) and the last is Friday (6).
                    WEEKDAYS.forEachIndexed { i, label ->
                        val on = i in days
                        // Each box builds its own toggle action from its current on or off state,
                        // its index and the days state holder.
                        Box(
                            Modifier.weight(1f).height(34.dp).clip(RoundedCornerShape(8.dp))
                                .background(if (on) cyan.copy(alpha = 0.15f) else surfaceDark)
                                .border(1.dp, if (on) cyan else borderDim, RoundedCornerShape(8.dp))
                                .tap(onClick = ToggleDayAction(on, i, daysState)),
                            contentAlignment = Alignment.Center,
                        ) { Text(label, color = if (on) cyan else textMuted, fontSize = 11.sp) }
                    }
                }

                // Summary reminders hide the habit picker, but any habitId already chosen stays in
                // its state and is still handed to the save action.
                if (kind != "summary") {
                    Spacer(Modifier.height(14.dp))
                    FieldLabel("Habit — optional for a plain reminder")
                    // The leading empty-string key stands for no habit. Habit ids are turned into
                    // strings so they share a key type with it, so a habit with id 3 has the key
                    // "3".
                    val options = listOf("" to "Any / general") + habits.map { it.id.toString() to it.name }
                    ChipRow(options, habitId?.toString() ?: "", onPick = SetHabitIdAction(habitIdState))
                }

                Spacer(Modifier.height(14.dp))
                LeonField(message, SetMessageAction(messageState), "Custom message (optional)")
            }
            Spacer(Modifier.height(14.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                TextButton(onDismiss, modifier = Modifier.weight(1f), content = ReminderEditorLabels.cancelLabel)
                // Takes onSave, initial and the state holders themselves, so it works from the
                // values current at click time rather than those captured at composition.
                Button(
                    onClick = SaveReminderAction(onSave, initial, kindState, habitIdState, hourState, minuteState, daysState, messageState),
                    colors = ButtonDefaults.buttonColors(containerColor = cyan, contentColor = cyanInk),
                    shape = RoundedCornerShape(12.dp), modifier = Modifier.weight(1f).height(44.dp),
                    content = ReminderEditorLabels.saveLabel,
                )
            }
        }
    }
    // Composed after the editor's Dialog so the clock opens on top of it. Both dismissing and
    // picking set pickingTime back to false, and only a pick writes the hour and minute.
    if (pickingTime) {
        ClockPickerDialog(hour, minute, onDismiss = { pickingTime = false },
            onPick = { h, m -> hour = h; minute = m; pickingTime = false })
    }
}

/**
 * Shows a 24-hour Material TimePicker seeded with the editor's current time. Confirming goes
 * through ClockPickerConfirm with the picker state, while onDismiss covers both an outside tap and
 * Cancel.
 */
@Composable
private fun ClockPickerDialog(hour: Int, minute: Int, onDismiss: () -> Unit, onPick: (Int, Int) -> Unit) {
    // The initial values are read only when the state is first created. That happens on each
    // opening, because the dialog leaves composition whenever pickingTime is false.
    val state = rememberTimePickerState(initialHour = hour, initialMinute = minute, is24Hour = true)
    Dialog(onDismissRequest = onDismiss) {
        Column(
            Modifier.fillMaxWidth().clip(RoundedCornerShape(18.dp)).background(bg)
                .border(1.dp, borderDim, RoundedCornerShape(18.dp)).padding(18.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text("Pick a time", color = textPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(16.dp))
            TimePicker(
                state = state,
                colors = TimePickerDefaults.colors(
                    clockDialColor = surfaceDark, clockDialSelectedContentColor = cyanInk,
                    clockDialUnselectedContentColor = textPrimary, selectorColor = cyan,
                    periodSelectorBorderColor = borderDim,
                    timeSelectorSelectedContainerColor = cyan.copy(alpha = 0.18f),
                    timeSelectorUnselectedContainerColor = surfaceDark,
                    timeSelectorSelectedContentColor = cyan,
                    timeSelectorUnselectedContentColor = textPrimary,
                ),
            )
            Spacer(Modifier.height(12.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                TextButton(onDismiss, modifier = Modifier.weight(1f), content = ReminderEditorLabels.clockCancelLabel)
                Button(
                    onClick = ClockPickerConfirm(onPick, state),
                    colors = ButtonDefaults.buttonColors(containerColor = cyan, contentColor = cyanInk),
                    shape = RoundedCornerShape(12.dp), modifier = Modifier.weight(1f).height(44.dp),
                    content = ReminderEditorLabels.clockSetLabel,
                )
            }
        }
    }
}

/**
 * Renders one list line for a saved reminder. The enabled parameter gates the row tap, the switch
 * and the delete box, while reminder.enabled only sets the time's colour and the switch position.
 */
@Composable
fun ReminderRow(reminder: Reminder, enabled: Boolean, onEdit: () -> Unit, onToggle: (Boolean) -> Unit, onDelete: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp))
            .border(1.dp, borderDim, RoundedCornerShape(12.dp)).tap(enabled, onEdit).padding(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(reminder.time, color = if (reminder.enabled) cyan else textMuted,
            fontSize = 16.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            // A reminder with no habit name reads "Day summary" for the summary kind and "All
            // habits" for any other kind.
            Text(reminder.habitName ?: if (reminder.kind == "summary") "Day summary" else "All habits",
                color = textPrimary, fontSize = 12.sp)
            // Sorted indices are mapped through WEEKDAYS, so days [2, 0] read "Sa,Mo". An empty
            // list reads "every day", which matches the editor's rule.
            val daysText = if (reminder.days.isEmpty()) "every day" else reminder.days.sorted().joinToString(",") { WEEKDAYS[it] }
            // An unrecognised kind gets no tag, just as a plain reminder does.
            val kindTag = when (reminder.kind) {
                "smart" -> " · skips if done"
                "summary" -> " · day score"
                else -> ""
            }
            Text(daysText + kindTag, color = textMuted, fontSize = 10.sp)
        }
        // The new checked value goes to onToggle. Since the switch shows reminder.enabled, it only
        // moves once the caller supplies an updated reminder.
        Switch(checked = reminder.enabled, onCheckedChange = onToggle, enabled = enabled,
            colors = SwitchDefaults.colors(checkedThumbColor = cyanInk, checkedTrackColor = cyan))
        Spacer(Modifier.width(4.dp))
        // A separate tap target inside the tappable row, gated by the same enabled flag and
        // calling onDelete.
        Box(
            Modifier.size(30.dp).clip(RoundedCornerShape(8.dp)).background(surfaceVariantDark).tap(enabled, onDelete),
            contentAlignment = Alignment.Center,
        ) { Text("✕", color = orange, fontSize = 13.sp) }
    }
}
