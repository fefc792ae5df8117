/*
 * Shows the reminders list with a loading spinner, an empty message, an error line, and a banner
 * when exact alarms are not allowed. It keeps the screen state in remembered MutableState holders
 * and passes the holders themselves to reload and mutate, so coroutines can write results back
 * after the composable call returns. On first composition, reload runs loadAndReschedule on the IO
 * dispatcher and fills the list. Save, toggle and delete go through mutate, which marks the screen
 * busy, runs the change and then starts a fresh reload.
 */
package com.example.leonhacker.ui

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.leonhacker.tap
import com.example.leonhacker.data.Reminder
import com.example.leonhacker.reminder.ReminderScheduler
import com.example.leonhacker.ui.theme.bg
import com.example.leonhacker.ui.theme.cyan
import com.example.leonhacker.ui.theme.cyanInk
import com.example.leonhacker.ui.theme.orange
import com.example.leonhacker.ui.theme.textMuted
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Reminders: create / edit / toggle / delete.
 */
@Composable
fun RemindersScreen(onBack: () -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // These are kept as holders rather than only as delegates because the helper functions assign
    // .value from inside launched coroutines. The by-delegates below only read the values for
    // rendering.
    val remindersState = remember { mutableStateOf<List<Reminder>>(emptyList()) }
    val loadingState = remember { mutableStateOf(true) }
    val busyState = remember { mutableStateOf(false) }
    val errorState = remember { mutableStateOf<String?>(null) }
    val editingState = remember { mutableStateOf<Reminder?>(null) }
    val reminders by remindersState
    val loading by loadingState
    val busy by busyState
    val error by errorState
    var editing by editingState
    var adding by remember { mutableStateOf(false) }
    // This is read once at first composition. Afterwards only a completed reload refreshes it, so
    // the banner can stay visible until the next load finishes.
    val exactAllowedState = remember { mutableStateOf(ReminderScheduler.canBeExact(ctx)) }
    val exactAllowed by exactAllowedState

    // With Unit as the key, this runs once while the screen stays composed. Loading starts as
    // true, so the spinner shows until reload's finally clears it, even when the load throws.
    LaunchedEffect(Unit) { reload(scope, ctx, remindersState, exactAllowedState, errorState, loadingState) }

    Scaffold(
        containerColor = bg,
        floatingActionButton = {
            FloatingActionButton(
                onClick = { adding = true },
                shape = RoundedCornerShape(16.dp),
                containerColor = cyan, contentColor = cyanInk, content = RemindersScreenIcons.newReminderIcon,
            )
        },
    ) { pad ->
        Column(Modifier.fillMaxSize().padding(pad).padding(horizontal = 16.dp).verticalScroll(rememberScrollState())) {
            Spacer(Modifier.height(24.dp))
            BackHeader("Reminders", "They ring on this phone, even offline", onBack)
            // The error stays on screen until a later reload or mutation succeeds and sets it back
            // to null.
            error?.let { Text(it, color = Color(0xFFF87171), fontSize = 12.sp, modifier = Modifier.padding(top = 10.dp)) }

            // The banner appears only when the last canBeExact check returned false. Tapping it
            // hands the column scope and context to OpenExactAlarmSettings.
            if (!exactAllowed) {
                Spacer(Modifier.height(12.dp))
                Column(
                    Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(orange.copy(alpha = 0.12f))
                        .tap(onClick = OpenExactAlarmSettings(this, ctx))
                        .padding(12.dp),
                ) {
                    Text("⏰ Reminders may arrive late", color = orange, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                    Text("Android is batching them, so a 07:00 alarm can ring at 07:12. Tap to allow exact alarms.",
                        color = orange.copy(alpha = 0.85f), fontSize = 10.sp, modifier = Modifier.padding(top = 2.dp))
                }
            }

            Spacer(Modifier.height(16.dp))
            // Branch order matters here. Loading is checked first, so the empty list that exists
            // before the first load shows the spinner rather than the "No reminders yet" message.
            when {
                loading -> Box(Modifier.fillMaxWidth().height(180.dp), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = cyan)
                }
                reminders.isEmpty() -> Column(Modifier.fillMaxWidth().padding(top = 40.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("No reminders yet.", color = textMuted, fontSize = 14.sp)
                    Text("Add one and it'll ring like an alarm, with snooze.", color = textMuted, fontSize = 11.sp, modifier = Modifier.padding(top = 4.dp))
                }
                else -> Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Every row is disabled while busy is true, so no row can start another toggle
                    // or delete until mutate's finally resets busy.
                    reminders.forEach { r ->
                        ReminderRow(
                            reminder = r, enabled = !busy,
                            onEdit = EditReminder(r, editingState),
                            onToggle = ToggleReminder(ctx, r, scope, busyState, remindersState, exactAllowedState, errorState, loadingState),
                            onDelete = DeleteReminderAndReload(ctx, r, scope, busyState, remindersState, exactAllowedState, errorState, loadingState),
                        )
                    }
                }
            }
            // This spacer leaves room so the last row can scroll clear of the floating add button.
            Spacer(Modifier.height(100.dp))
        }
    }

    // A non-null editing opens the editor on an existing reminder. Adding alone opens it with a
    // null initial reminder, which means a new one. Both flags are cleared before mutate is
    // called, so the dialog closes at once.
    if (adding || editing != null) {
        ReminderEditor(
            initial = editing,
            onDismiss = { adding = false; editing = null },
            onSave = { updated -> adding = false; editing = null; mutate(scope, busyState, ctx, remindersState, exactAllowedState, errorState, loadingState, SaveReminder(ctx, updated)) },
        )
    }
}

/**
 * This launches the load and returns immediately. It never sets loading back to true, so later
 * reloads refresh the list without showing the spinner again. On any exception, the message is
 * stored, or toString when the message is null.
 */
internal fun reload(
    scope: CoroutineScope, ctx: Context, reminders: MutableState<List<Reminder>>,
    exactAllowed: MutableState<Boolean>, error: MutableState<String?>, loading: MutableState<Boolean>,
) {
    scope.launch {
        try {
            // Only the load runs on the IO dispatcher. The state assignments happen back in the
            // scope's own context.
            reminders.value = withContext(Dispatchers.IO) { loadAndReschedule(ctx) }
            exactAllowed.value = ReminderScheduler.canBeExact(ctx)
            error.value = null
        } catch (e: Exception) { error.value = e.message ?: e.toString() }
        finally { loading.value = false }
    }
}

/**
 * Busy is set synchronously, before the coroutine starts, so the rows are disabled from the next
 * recomposition onward.
 */
internal fun mutate(
    scope: CoroutineScope, busy: MutableState<Boolean>, ctx: Context, reminders: MutableState<List<Reminder>>,
    exactAllowed: MutableState<Boolean>, error: MutableState<String?>, loading: MutableState<Boolean>, block: () -> Unit,
) {
    busy.value = true
    scope.launch {
        try {
            runMutation(offMain = true, block)   // off main thread
            // This call launches a separate coroutine and does not wait for it. The finally below
            // can therefore clear busy before the new list arrives, and a failing reload can
            // replace the null error set on the next line.
            reload(scope, ctx, reminders, exactAllowed, error, loading)
            error.value = null
        } catch (e: Exception) { error.value = e.message ?: e.toString() }
        finally { busy.value = false }
    }
}
