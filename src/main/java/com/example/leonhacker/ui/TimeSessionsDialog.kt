/*
 * Shows a dialog that lists the time entries logged for one habit on one day and lets the user
 * add, edit or delete them. Entries for the whole day are read on IO and then filtered to the
 * habit. Every change goes through timeSessionsDialogMutate. That function sets busy to lock the
 * controls, runs the change on IO, sets dirty and reloads the list. The outside tap and the Done
 * button both close the dialog through the same dismiss action, which receives dirty and
 * onChanged.
 */
package com.example.leonhacker.ui

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.example.leonhacker.data.Habit
import com.example.leonhacker.data.TimeEntry
import com.example.leonhacker.tap
import com.example.leonhacker.ui.theme.bg
import com.example.leonhacker.ui.theme.borderDim
import com.example.leonhacker.ui.theme.cyan
import com.example.leonhacker.ui.theme.cyanInk
import com.example.leonhacker.ui.theme.textMuted
import com.example.leonhacker.ui.theme.textPrimary
import com.example.leonhacker.uncheckedCast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Reads every entry of the day on IO and keeps only this habit's. On failure, the old list stays
 * and the exception message goes to error. loading is cleared either way but is never set back to
 * true here, so later reloads show no spinner from it.
 */
private suspend fun loadTimeSessions(
    ctx: Context, date: String, habitId: Long, entries: MutableState<List<TimeEntry>>,
    error: MutableState<String?>, loading: MutableState<Boolean>,
) {
    try {
        entries.value = withContext(Dispatchers.IO) { reloadTimeEntries(ctx, date) }.filter { it.habitId == habitId }
    } catch (e: Exception) {
        error.value = e.message
    } finally {
        loading.value = false
    }
}

/** Runs [action] off the main thread, marks the dialog dirty and reloads the habit's sessions. */
internal fun timeSessionsDialogMutate(
    scope: CoroutineScope, busy: MutableState<Boolean>, dirty: MutableState<Boolean>, ctx: Context, date: String,
    habitId: Long, entries: MutableState<List<TimeEntry>>, error: MutableState<String?>,
    loading: MutableState<Boolean>, action: () -> Unit,
) {
    // busy is set before the launch so the controls are disabled on the very next frame. The old
    // error is cleared so that only this attempt's result shows.
    busy.value = true
    error.value = null
    scope.launch {
        try {
            // If the change throws, dirty stays as it was and no reload runs. A failing reload
            // reports through error on its own, so dirty is still set in that case.
            withContext(Dispatchers.IO) { runTimeSessionsMutation(action) }
            dirty.value = true
            loadTimeSessions(ctx, date, habitId, entries, error, loading)
        } catch (e: Exception) {
            error.value = e.message
        } finally {
            // Cleared on every path, which enables the controls again.
            busy.value = false
        }
    }
}

/** Lists, adds, edits and deletes the minutes logged for [habit] on [date]. */
@Composable
fun TimeSessionsDialog(habit: Habit, date: String, onDismiss: () -> Unit, onChanged: () -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val entries = remember { mutableStateOf<List<TimeEntry>>(emptyList()) }
    val loading = remember { mutableStateOf(true) }
    val busy = remember { mutableStateOf(false) }
    // It becomes true after any change that succeeds and stays true for the rest of the dialog's
    // life.
    val dirty = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    // adding opens an empty form for a new entry, and editing holds the entry being changed. The
    // form shows while either one is set, and both share minutesInput.
    val adding = remember { mutableStateOf(false) }
    val editing = remember { mutableStateOf<TimeEntry?>(null) }
    val minutesInput = remember { mutableStateOf("") }
    // The same action serves both the outside-tap dismissal and the Done button, so both paths
    // close the dialog the same way.
    val dismiss = DismissTimeSessionsAction(onChanged, onDismiss, dirty)
    // The load reruns when the habit or the date changes, cancelling any load still in progress.
    LaunchedEffect(habit.id, date) { loadTimeSessions(ctx, date, habit.id, entries, error, loading) }

    Dialog(onDismissRequest = dismiss) {
        Column(
            Modifier.fillMaxWidth().clip(RoundedCornerShape(18.dp)).background(bg)
                .border(1.dp, borderDim, RoundedCornerShape(18.dp)).padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text("${habit.name} · time", color = textPrimary, fontSize = 17.sp, fontWeight = FontWeight.Bold)
            // The empty message appears only after loading has finished with no entries.
            if (loading.value) CircularProgressIndicator(color = cyan)
            else if (entries.value.isEmpty()) Text("No sessions on this day.", color = textMuted, fontSize = 12.sp)
            entries.value.forEach { e ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // For example, 25 minutes with a startedAt ending in 09:30:00 reads "25 min ·
                    // 09:30 · " followed by the source. A null startedAt drops the middle part.
                    Text(
                        "${e.minutes} min" + (e.startedAt?.let { " · ${it.takeLast(8).take(5)}" } ?: "") + " · ${e.source}",
                        color = textPrimary, fontSize = 14.sp,
                        modifier = Modifier.weight(1f).tap(!busy.value, EditTimeEntryAction(e, editing, minutesInput)).padding(vertical = 8.dp)
                    )
                    // The delete tap gets the same !busy.value flag as the row tap, along with
                    // everything timeSessionsDialogMutate needs.
                    Text("✕", color = Color(0xFFF87171), modifier = Modifier
                        .tap(!busy.value, DeleteTimeEntryRequest(ctx, e, scope, busy, dirty, date, habit.id, entries, error, loading))
                        .padding(8.dp))
                }
            }
            error.value?.let { Text(it, color = Color(0xFFF87171), fontSize = 12.sp) }
            if (adding.value || editing.value != null) {
                LeonField(minutesInput.value, { minutesInput.value = it }, "Minutes", keyboardType = KeyboardType.Number)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    TextButton(onClick = { adding.value = false; editing.value = null }, modifier = Modifier.weight(1f),
                        content = uncheckedCast(TimeSessionsDialogLabels.cancelLabel))
                    // Input that is not a number, or is empty, becomes 0: "abc" gives 0 and "45"
                    // gives 45. The action takes editing and the minutes when the button is
                    // clicked, so closing the form right after does not change what is saved.
                    // editing.value is passed as it is, which is null when adding.
                    Button(
                        onClick = {
                            timeSessionsDialogMutate(scope, busy, dirty, ctx, date, habit.id, entries, error, loading,
                                SaveTimeEntryAction(editing.value, ctx, minutesInput.value.toIntOrNull() ?: 0, habit.id, date))
                            adding.value = false
                            editing.value = null
                        },
                        enabled = !busy.value, modifier = Modifier.weight(1f),
                        colors = ButtonDefaults.buttonColors(containerColor = cyan, contentColor = cyanInk),
                        content = uncheckedCast(if (editing.value == null) TimeSessionsDialogLabels.addLabel
                            else TimeSessionsDialogLabels.saveLabel)
                    )
                }
            } else {
                // Opens the form through an action that receives both adding and minutesInput.
                TextButton(onClick = ResetAddInputAction(adding, minutesInput), content = TimeSessionsDialogLabels.addTimeLabel)
            }
            // A small spinner shows while a change or its reload is running.
            if (busy.value) CircularProgressIndicator(Modifier.size(18.dp), color = cyan, strokeWidth = 2.dp)
            Button(onClick = dismiss, modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = cyan, contentColor = cyanInk),
                content = uncheckedCast(TimeSessionsDialogLabels.doneLabel))
        }
    }
}
