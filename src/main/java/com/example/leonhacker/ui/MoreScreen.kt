/*
 * Builds the Journal tab and the helpers that load and change its data. MoreScreen keeps every
 * panel's data in remembered MutableStates and passes those states into top-level functions.
 * reload fills them all through reloadMoreScreen on the IO dispatcher, and mutate runs a blocking
 * operation and then calls reload. Loading runs whenever the date or reloadKey changes. Goal,
 * template and freeze writes go through the local run helper, which wraps mutate. The small get
 * and set functions at the end read or replace one state each, so handler objects built outside
 * the composable can change what the screen shows.
 */
package com.example.leonhacker.ui

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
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
import androidx.compose.ui.window.Dialog
import com.example.leonhacker.BuildConfig
import com.example.leonhacker.data.Api
import com.example.leonhacker.data.Category
import com.example.leonhacker.data.DayTemplate
import com.example.leonhacker.data.Goal
import com.example.leonhacker.data.InsightSummary
import com.example.leonhacker.data.JournalEntry
import com.example.leonhacker.data.Progress
import com.example.leonhacker.tap
import com.example.leonhacker.ui.theme.bg
import com.example.leonhacker.ui.theme.borderDim
import com.example.leonhacker.ui.theme.cyan
import com.example.leonhacker.ui.theme.cyanInk
import com.example.leonhacker.ui.theme.surfaceDark
import com.example.leonhacker.ui.theme.textMuted
import com.example.leonhacker.ui.theme.textPrimary
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Index i stands for mood value i + 1, so the five faces map to moods 1 through 5.
 */
private val MOODS = listOf("😣", "😕", "😐", "🙂", "😄")

/**
 * Journal tab: the chosen day's journal, mood insights, level and achievements, the streak freeze,
 * goals and day templates, and the update check.
 */
@Composable
fun MoreScreen(date: String, reloadKey: Int, updates: UpdateController, onOpenDrawer: () -> Unit, onReload: () -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val journal = remember { mutableStateOf<JournalEntry?>(null) }
    val mood = remember { mutableStateOf<Int?>(null) }
    val body = remember { mutableStateOf("") }
    val obstacles = remember { mutableStateOf("") }
    val insights = remember { mutableStateOf<InsightSummary?>(null) }
    val progress = remember { mutableStateOf<Progress?>(null) }
    val goals = remember { mutableStateOf<List<Goal>?>(null) }
    val templates = remember { mutableStateOf<List<DayTemplate>?>(null) }
    val journalStatus = remember { mutableStateOf<String?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    val busy = remember { mutableStateOf(false) }
    // Starts true, so the spinner shows until the first reload finishes.
    val loading = remember { mutableStateOf(true) }
    val notice = remember { mutableStateOf<String?>(null) }
    val confirmFreeze = remember { mutableStateOf(false) }
    val addingGoal = remember { mutableStateOf(false) }
    val addingTemplate = remember { mutableStateOf(false) }
    // Non-null while the delete confirmation for that goal is open.
    var deletingGoal by remember { mutableStateOf<Goal?>(null) }
    // Re-runs when the date or the parent's reloadKey changes. The save status is cleared first,
    // so a message about another day does not linger.
    LaunchedEffect(date, reloadKey) {
        setJournalStatus(journalStatus, null)
        // reload launches a child of this effect's scope, so a date change cancels a load that is
        // still running.
        reload(this, ctx, date, journal, mood, body, obstacles, insights, progress, goals, templates, error, loading)
    }
    // Binds all of the screen state to mutate, so callers pass only the operation.
    fun run(op: () -> Unit) =
        mutate(scope, busy, ctx, date, journal, mood, body, obstacles, insights, progress, goals, templates, error, loading, op)

    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        ScreenHeader("Journal", journal.value?.jalali, onOpenDrawer)
        error.value?.let { Text(it, color = Color(0xFFF87171), fontSize = 12.sp) }
        notice.value?.let { Text(it, color = cyan, fontSize = 12.sp) }
        // While loading, every panel is replaced by the spinner; the header, error and notice stay
        // visible.
        if (loading.value) {
            Box(Modifier.fillMaxWidth().height(180.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = cyan) }
        } else {
            Panel("How was the day?") {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    MOODS.forEachIndexed { i, face ->
                        val on = mood.value == i + 1
                        Box(
                            Modifier.weight(1f).height(44.dp).clip(RoundedCornerShape(10.dp))
                                .background(if (on) cyan.copy(alpha = 0.15f) else surfaceDark)
                                .border(1.dp, if (on) cyan else borderDim, RoundedCornerShape(10.dp))
                                .tap(onClick = MoodToggle(on, i + 1, mood)),
                            contentAlignment = Alignment.Center,
                        ) { Text(face, fontSize = 20.sp) }
                    }
                }
                OutlinedTextField(getBody(body), BodyTextSetter(body), Modifier.fillMaxWidth(), label = { Text("Notes") }, minLines = 3)
                OutlinedTextField(getObstacles(obstacles), ObstaclesTextSetter(obstacles), Modifier.fillMaxWidth(), label = { Text("Obstacles") }, minLines = 2)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Disabled while busy, so a save cannot overlap a running goal, template or
                    // freeze operation.
                    Button(
                        SaveJournalClick(scope, journalStatus, busy, ctx, date, mood, body, obstacles, error, journal, insights, progress, goals, templates, loading),
                        enabled = !busy.value,
                        colors = ButtonDefaults.buttonColors(containerColor = cyan, contentColor = cyanInk),
                        content = MoreScreenLabels.saveEntryLabel,
                    )
                    journalStatus.value?.let { Text(it, color = textMuted, fontSize = 12.sp, modifier = Modifier.padding(start = 10.dp)) }
                }
            }
            insights.value?.let { ins ->
                Panel("Mood insights") {
                    // With no average yet, it asks for ins.minDays rated days. For example, an
                    // average of 3.456 over 12 entries prints "Average mood 3.5 over 12 entries".
                    Muted(ins.moodAverage?.let { "Average mood %.1f over %d entries".format(it, ins.entries) }
                        ?: "Rate your mood on ${ins.minDays} days to see insights")
                    ins.habits.forEach { h ->
                        Muted(if (h.enoughData && h.moodWhenDone != null && h.moodWhenMissed != null)
                            "${h.name}: mood %.1f when done, %.1f when missed".format(h.moodWhenDone, h.moodWhenMissed)
                        else "${h.name}: needs more data (${h.days}/${ins.minDays} days)")
                    }
                }
            }
            progress.value?.let { p ->
                Panel("Level ${p.level} · ${p.xp} XP") {
                    // The lambda form of the progress argument, fed from p.progress converted to
                    // Float.
                    LinearProgressIndicator({ p.progress.toFloat() }, Modifier.fillMaxWidth(), color = cyan)
                    Muted("Next level at ${p.nextLevelXp} XP")
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        StatTile("done", "${p.doneCount}", Modifier.weight(1f))
                        StatTile("perfect days", "${p.perfectDays}", Modifier.weight(1f))
                        StatTile("best streak", "${p.bestStreak}", Modifier.weight(1f))
                        StatTile("freezes", "${p.freezesAvailable}", Modifier.weight(1f))
                    }
                    // tap receives whether any freeze is left along with FreezeConfirmOpener; the
                    // row content comes from FreezeHintContent built from p.
                    Row(Modifier.fillMaxWidth().tap(p.freezesAvailable > 0, FreezeConfirmOpener(confirmFreeze)).padding(vertical = 6.dp), content = FreezeHintContent(p))
                    p.achievements.forEach { a ->
                        Text((if (a.unlocked) "🏆 " else "🔒 ") + "${a.name} — ${a.description} (${a.value}/${a.target})",
                            color = if (a.unlocked) textPrimary else textMuted, fontSize = 12.sp)
                    }
                }
            }
            // The panel's "+ Add" text calls AddGoalClick; the addingGoal flag drives the
            // HabitPickerDialog at the bottom.
            Panel("Goals", "+ Add", AddGoalClick(addingGoal)) {
                // Covers both a missing and an empty list; the forEach below then draws nothing.
                if (goals.value.isNullOrEmpty()) Muted("No goals yet.")
                goals.value?.forEach { g ->
                    ItemRow(g.title + " · ${g.progress}%", g.habits.joinToString(" · ", transform = GoalRowLabel)) {
                        // Nothing is deleted here. The button only stores the goal, which opens
                        // the confirmation dialog below.
                        TextButton({ deletingGoal = g }, enabled = !busy.value) { Text("Delete", color = textMuted) }
                    }
                }
            }
            Panel("Day templates", "+ Add", AddTemplateClick(addingTemplate)) {
                if (templates.value.isNullOrEmpty()) Muted("No templates yet.")
                templates.value?.forEach { t ->
                    ItemRow(t.name, t.habits.joinToString(", ")) {
                        // Apply goes through ApplyTemplateClick, which also receives onReload and
                        // notice. Delete goes through run like the other writes.
                        TextButton(ApplyTemplateClick(scope, busy, onReload, ctx, t, date, notice, journal, mood, body, obstacles, insights, progress, goals, templates, error, loading), enabled = !busy.value) { Text("Apply", color = cyan) }
                        TextButton({ run(DeleteTemplateClick(ctx, t)) }, enabled = !busy.value) { Text("Delete", color = textMuted) }
                    }
                }
            }
            Panel("App") {
                ItemRow("Check for updates", "Version ${BuildConfig.VERSION_NAME}") {
                    // silent = false is passed to updates.check.
                    TextButton({ updates.check(silent = false) }) { Text("Check", color = cyan) }
                }
            }
        }
    }

    // The confirm button closes the dialog before starting the freeze through run, so busy and the
    // reload follow the usual mutate path.
    if (confirmFreeze.value) {
        AlertDialog(
            onDismissRequest = { setConfirmFreeze(confirmFreeze, false) },
            title = { Text("Use a streak freeze?") },
            text = { Text("Spends one freeze to keep your streak on $date.") },
            confirmButton = { TextButton({ setConfirmFreeze(confirmFreeze, false); run(UseStreakFreezeAction(ctx, date)) }) { Text("Use freeze", color = cyan) } },
            dismissButton = { TextButton({ setConfirmFreeze(confirmFreeze, false) }, content = MoreScreenLabels.cancelLabel) },
        )
    }
    // Confirming clears deletingGoal first. DeleteGoalConfirm is then built and invoked at once
    // through the trailing ().
    deletingGoal?.let { g ->
        AlertDialog(
            onDismissRequest = { deletingGoal = null },
            title = { Text("Delete goal?") },
            text = { Text(g.title) },
            confirmButton = {
                TextButton({ deletingGoal = null; DeleteGoalConfirm(ctx, g, scope, busy, date, journal, mood, body, obstacles, insights, progress, goals, templates, error, loading)() }) { Text("Delete", color = cyan) }
            },
            dismissButton = { TextButton({ deletingGoal = null }, content = MoreScreenLabels.cancelLabel) },
        )
    }
    // Both dialogs close themselves before their create action starts, so they are gone while the
    // operation runs.
    if (addingGoal.value) HabitPickerDialog("New goal", { addingGoal.value = false }) { name, ids ->
        addingGoal.value = false
        run(CreateGoalAction(ctx, name, ids))
    }
    if (addingTemplate.value) HabitPickerDialog("New day template", { addingTemplate.value = false }) { name, ids ->
        addingTemplate.value = false
        run(CreateTemplateAction(ctx, name, ids))
    }
}

/**
 * A card with a bold title and an optional action text on the right. The default onAction does
 * nothing and can only be tapped when action is non-null.
 */
@Composable
private fun Panel(title: String, action: String? = null, onAction: () -> Unit = {}, content: @Composable ColumnScope.() -> Unit) {
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(surfaceDark)
            .border(1.dp, borderDim, RoundedCornerShape(14.dp)).padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(title, color = textPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            if (action != null) Text(action, color = cyan, fontSize = 13.sp, modifier = Modifier.tap(onClick = onAction))
        }
        content()
    }
}

@Composable
private fun Muted(text: String) = Text(text, color = textMuted, fontSize = 12.sp)

/**
 * The subtitle is skipped when empty, as for a template whose habit list joins to an empty string.
 */
@Composable
private fun ItemRow(title: String, sub: String, actions: @Composable () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(title, color = textPrimary, fontSize = 13.sp)
            if (sub.isNotEmpty()) Muted(sub)
        }
        actions()
    }
}

/** A name and a set of habits, for a new goal or day template. */
@Composable
private fun HabitPickerDialog(title: String, onDismiss: () -> Unit, onConfirm: (String, List<Long>) -> Unit) {
    val ctx = LocalContext.current
    var habits by remember { mutableStateOf<List<Category>>(emptyList()) }
    val name = remember { mutableStateOf("") }
    // Ids of the checked habits; each row passes its current on flag to HabitPickerToggle.
    val picked = remember { mutableStateOf<Set<Long>>(emptySet()) }
    // Habits load once per dialog. A failure is dropped by runCatching and leaves the list empty,
    // so only the name can be filled in.
    LaunchedEffect(Unit) { runCatching { withContext(Dispatchers.IO) { loadAllHabits(ctx) } }.onSuccess { habits = it } }
    Dialog(onDismissRequest = onDismiss) {
        Column(
            Modifier.fillMaxWidth().heightIn(max = 560.dp).clip(RoundedCornerShape(18.dp))
                .background(bg).border(1.dp, borderDim, RoundedCornerShape(18.dp)).padding(18.dp),
        ) {
            Text(title, color = textPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(12.dp))
            LeonField(getHabitPickerName(name), HabitPickerNameSetter(name), "Name")
            Spacer(Modifier.height(12.dp))
            FieldLabel("Habits")
            // weight with fill = false lets a long habit list shrink to fit under the 560dp cap
            // while the buttons stay on screen.
            Column(Modifier.weight(1f, fill = false).verticalScroll(rememberScrollState())) {
                habits.forEach { h ->
                    val on = h.id in getHabitPickerPicked(picked)
                    Row(Modifier.fillMaxWidth().tap(onClick = HabitPickerToggle(on, h, picked)), verticalAlignment = Alignment.CenterVertically) {
                        // onCheckedChange is null, so the row's tap does the toggling and the
                        // checkbox only shows the state.
                        Checkbox(on, null)
                        Text(h.name, color = textPrimary, fontSize = 13.sp)
                    }
                }
            }
            Spacer(Modifier.height(14.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                TextButton(onDismiss, Modifier.weight(1f), content = MoreScreenLabels.cancelLabel)
                // Enabled once the name is not blank; picking no habits is allowed.
                Button(
                    HabitPickerConfirm(onConfirm, name, picked), Modifier.weight(1f),
                    enabled = getHabitPickerName(name).isNotBlank(),
                    colors = ButtonDefaults.buttonColors(containerColor = cyan, contentColor = cyanInk),
                    content = MoreScreenLabels.saveLabel,
                )
            }
        }
    }
}

/** Reloads every panel; a failure keeps the panels as they were and shows its message. */
internal fun reload(
    scope: CoroutineScope, ctx: Context, date: String, journal: MutableState<JournalEntry?>, mood: MutableState<Int?>,
    body: MutableState<String>, obstacles: MutableState<String>, insights: MutableState<InsightSummary?>,
    progress: MutableState<Progress?>, goals: MutableState<List<Goal>?>, templates: MutableState<List<DayTemplate>?>,
    error: MutableState<String?>, loading: MutableState<Boolean>,
) {
    // Launched in the caller's scope, so the caller's lifetime bounds the load.
    scope.launch {
        try {
            withContext(Dispatchers.IO) { reloadMoreScreen(ctx, date, journal, mood, body, obstacles, insights, progress, goals, templates) }
            // The error is cleared only on success, so an earlier message stays until a load
            // succeeds.
            setError(error, null)
        } catch (e: Exception) {
            // Falls back to toString() when the exception has no message.
            setError(error, e.message ?: e.toString())
        } finally {
            // Runs on success and on failure, so the spinner never stays up after an error.
            loading.value = false
        }
    }
}

/** Runs [op] off the main thread with busy raised, then reloads; a failure shows its message. */
internal fun mutate(
    scope: CoroutineScope, busy: MutableState<Boolean>, ctx: Context, date: String, journal: MutableState<JournalEntry?>,
    mood: MutableState<Int?>, body: MutableState<String>, obstacles: MutableState<String>,
    insights: MutableState<InsightSummary?>, progress: MutableState<Progress?>, goals: MutableState<List<Goal>?>,
    templates: MutableState<List<DayTemplate>?>, error: MutableState<String?>, loading: MutableState<Boolean>, op: () -> Unit,
) {
    // Raised before the launch, so buttons that check busy are disabled on the next frame.
    setBusy(busy, true)
    scope.launch {
        try {
            // op is a plain blocking function, which is why it runs on the IO dispatcher here.
            withContext(Dispatchers.IO) { op() }
            // reload starts its own coroutine and returns without waiting. If op throws, this line
            // is skipped and the error shows instead.
            reload(scope, ctx, date, journal, mood, body, obstacles, insights, progress, goals, templates, error, loading)
        } catch (e: Exception) {
            setError(error, e.message ?: e.toString())
        } finally {
            setBusy(busy, false)
        }
    }
}

/**
 * Packs the journal-save arguments into a value of type suspend (CoroutineScope) -> Unit, the same
 * function type that scope.launch accepts as its block.
 */
internal class SaveJournalCoroutine(
    private val ctx: Context, private val date: String, private val mood: MutableState<Int?>, private val body: MutableState<String>,
    private val obstacles: MutableState<String>, private val journalStatus: MutableState<String?>, private val error: MutableState<String?>,
    private val scope: CoroutineScope, private val journal: MutableState<JournalEntry?>, private val insights: MutableState<InsightSummary?>,
    private val progress: MutableState<Progress?>, private val goals: MutableState<List<Goal>?>,
    private val templates: MutableState<List<DayTemplate>?>, private val loading: MutableState<Boolean>, private val busy: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    /**
     * The receiver p1 is ignored; saveJournalEntry gets the captured scope instead.
     */
    override suspend fun invoke(p1: CoroutineScope) =
        saveJournalEntry(ctx, date, mood, body, obstacles, journalStatus, error, scope, journal, insights, progress, goals, templates, loading, busy)
}

/** Applies [t] to the current day. */
internal class ApplyTemplate(private val ctx: Context, private val t: DayTemplate) : () -> Unit {
    /**
     * No dispatcher switch here; the Api call runs on whichever thread invokes this.
     */
    override fun invoke() {
        Api.applyTemplate(ctx, t.id, null)
    }
}

/**
 * Each setter replaces the whole value of one state, and each getter reads it. This lets code
 * outside composables change screen state through the MutableState references it was given.
 */
internal fun setJournal(s: MutableState<JournalEntry?>, v: JournalEntry?) { s.value = v }
internal fun setMood(s: MutableState<Int?>, v: Int?) { s.value = v }
internal fun getMood(s: MutableState<Int?>) = s.value
internal fun setBody(s: MutableState<String>, v: String) { s.value = v }
internal fun getBody(s: MutableState<String>) = s.value
internal fun setObstacles(s: MutableState<String>, v: String) { s.value = v }
internal fun getObstacles(s: MutableState<String>) = s.value
internal fun setInsights(s: MutableState<InsightSummary?>, v: InsightSummary?) { s.value = v }
internal fun setProgress(s: MutableState<Progress?>, v: Progress?) { s.value = v }
internal fun setGoals(s: MutableState<List<Goal>?>, v: List<Goal>?) { s.value = v }
internal fun setTemplates(s: MutableState<List<DayTemplate>?>, v: List<DayTemplate>?) { s.value = v }
internal fun setJournalStatus(s: MutableState<String?>, v: String?) { s.value = v }
internal fun setError(s: MutableState<String?>, v: String?) { s.value = v }
internal fun setBusy(s: MutableState<Boolean>, v: Boolean) { s.value = v }
internal fun setConfirmFreeze(s: MutableState<Boolean>, v: Boolean) { s.value = v }
internal fun setHabitPickerName(s: MutableState<String>, v: String) { s.value = v }
internal fun getHabitPickerName(s: MutableState<String>) = s.value
/**
 * The state holds a read-only Set, so a change must arrive as a new Set assigned here for Compose
 * to see it.
 */
internal fun setHabitPickerPicked(s: MutableState<Set<Long>>, v: Set<Long>) { s.value = v }
internal fun getHabitPickerPicked(s: MutableState<Set<Long>>) = s.value
