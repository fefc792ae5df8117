package com.example.leonhacker.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.KeyboardArrowLeft
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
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
import com.example.leonhacker.ui.theme.textPrimary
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
    var reminders by remember { mutableStateOf<List<Reminder>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    var editing by remember { mutableStateOf<Reminder?>(null) }
    var adding by remember { mutableStateOf(false) }
    var exactAllowed by remember { mutableStateOf(ReminderScheduler.canBeExact(ctx)) }

    fun reload() {
        scope.launch {
            try {
                // Only the first load shows the spinner, because `loading` starts true and is
                // never set back to true. Later reloads keep the old list on screen until the new
                // one arrives, and a failed reload keeps it too.
                reminders = withContext(Dispatchers.IO) { LeonApi.reminders(ctx) }
                // Checked again on each successful fetch, so the banner goes away after exact
                // alarms are allowed in settings and the list reloads.
                exactAllowed = ReminderScheduler.canBeExact(ctx)
                error = null
            } catch (e: Exception) { error = e.message ?: e.toString() }
            finally { loading = false }
        }
    }
    // Keyed on Unit, so it fetches once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { reload() }

    fun mutate(block: () -> Unit) {
        // Set before launching so the rows are disabled on this same frame, before a second tap
        // can queue another write.
        busy = true
        scope.launch {
            try {
                withContext(Dispatchers.IO) { block() }   // off main thread
                // `reload()` only launches its own coroutine and returns at once. `busy` therefore
                // clears before the refreshed list arrives, and a reload failure sets `error`
                // after this line has cleared it.
                reload()
                error = null
            } catch (e: Exception) { error = e.message ?: e.toString() }
            finally { busy = false }
        }
    }

    Scaffold(
        containerColor = bg,
        floatingActionButton = {
            FloatingActionButton(
                onClick = { adding = true },
                shape = RoundedCornerShape(16.dp),
                containerColor = cyan, contentColor = cyanInk,
            ) { Icon(Icons.Default.Add, "Add") }
        },
    ) { pad ->
        Column(Modifier.fillMaxSize().padding(pad).padding(horizontal = 16.dp).verticalScroll(rememberScrollState())) {
            Spacer(Modifier.height(24.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                ArrowButton(Icons.Default.KeyboardArrowLeft, "Back", onBack)
                Spacer(Modifier.width(12.dp))
                Column {
                    Text("Reminders", color = textPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                    Text("They ring on this phone, even offline", color = textMuted, fontSize = 12.sp)
                }
            }
            error?.let { Text(it, color = Color(0xFFF87171), fontSize = 12.sp, modifier = Modifier.padding(top = 10.dp)) }

            if (!exactAllowed) {
                Spacer(Modifier.height(12.dp))
                // The tap is wrapped in runCatching because `startActivity` throws if no activity
                // handles the settings intent.
                Column(
                    Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(orange.copy(alpha = 0.12f))
                        .tap { runCatching { ctx.startActivity(ReminderScheduler.exactAlarmSettingsIntent(ctx)) } }
                        .padding(12.dp),
                ) {
                    Text("⏰ Reminders may arrive late", color = orange, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                    Text("Android is batching them, so a 07:00 alarm can ring at 07:12. Tap to allow exact alarms.",
                        color = orange.copy(alpha = 0.85f), fontSize = 10.sp, modifier = Modifier.padding(top = 2.dp))
                }
            }

            Spacer(Modifier.height(16.dp))
            // Loading is checked first, so the empty message never flashes before the first fetch
            // completes.
            when {
                loading -> Box(Modifier.fillMaxWidth().height(180.dp), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = cyan)
                }
                reminders.isEmpty() -> Column(Modifier.fillMaxWidth().padding(top = 40.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("No reminders yet.", color = textMuted, fontSize = 14.sp)
                    Text("Add one and it'll ring like an alarm, with snooze.", color = textMuted, fontSize = 11.sp, modifier = Modifier.padding(top = 4.dp))
                }
                else -> Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Each row captures its own `r`. A toggle saves a copy of that snapshot with
                    // only `enabled` changed.
                    reminders.forEach { r ->
                        ReminderRow(
                            reminder = r, enabled = !busy,
                            onEdit = { editing = r },
                            onToggle = { on -> mutate { LeonApi.saveReminder(ctx, r.copy(enabled = on)) } },
                            onDelete = { mutate { LeonApi.deleteReminder(ctx, r.id) } },
                        )
                    }
                }
            }
            // Leaves room at the bottom so the floating button does not cover the last row.
            Spacer(Modifier.height(100.dp))
        }
    }

    // `editing` is passed as `initial` and is null when adding. `onSave` clears both flags first,
    // so the editor closes before the save finishes.
    if (adding || editing != null) {
        ReminderEditor(
            initial = editing,
            onDismiss = { adding = false; editing = null },
            onSave = { updated -> adding = false; editing = null; mutate { LeonApi.saveReminder(ctx, updated) } },
        )
    }
}
