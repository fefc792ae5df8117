/*
 * Shows a Compose dialog that creates a habit or edits an existing one, keeping every form field
 * in its own remembered state. A keyed effect first loads the category list and then, when a habit
 * id is given, loads that habit's detail on the IO dispatcher and copies it into the fields; until
 * that finishes, a spinner replaces the form and Save stays disabled. The form shows target, unit
 * and repeat fields according to the chosen type and repeat type. The start date is chosen in a
 * separate Jalali date picker, which also resets the monthly day. Save passes every state holder
 * to OnSaveClick, and Cancel calls onDismiss.
 */
package com.example.leonhacker.ui

import android.content.Context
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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
import com.example.leonhacker.data.Category
import com.example.leonhacker.data.Dates
import com.example.leonhacker.hex
import com.example.leonhacker.tap
import com.example.leonhacker.ui.theme.bg
import com.example.leonhacker.ui.theme.borderDim
import com.example.leonhacker.ui.theme.cyan
import com.example.leonhacker.ui.theme.cyanInk
import com.example.leonhacker.ui.theme.surfaceDark
import com.example.leonhacker.ui.theme.textMuted
import com.example.leonhacker.ui.theme.textPrimary
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Each pair is a stored type key and its chip label; the keys are what type.value holds and what
 * TYPE_HINTS and the target checks below compare against.
 */
private val TYPES = listOf("boolean" to "Yes / no", "quantity" to "Count", "duration" to "Time", "measurement" to "Measure")
/**
 * Looked up by type.value; a key missing here shows an empty hint rather than failing.
 */
private val TYPE_HINTS = mapOf(
    "boolean" to "Did it or didn't. One tap.",
    "quantity" to "Adds up toward a target - 8 of 8 glasses is done, 5 is 63%.",
    "duration" to "Minutes tracked by the timer, against a target.",
    "measurement" to "A reading you record (weight, mood). Writing any number counts as done - the target is only a line on the chart.",
)
/**
 * Stored repeat keys paired with chip labels; the when block in the form matches these keys to
 * decide which extra inputs to show, and "daily" has no extra input.
 */
private val REPEATS = listOf(
    "daily" to "Every day",
    "weekly" to "Weekdays",
    "interval" to "Every N days",
    "cycle" to "N on / M off",
    "monthly_jalali" to "Monthly",
)
/**
 * Only "must" changes the explanation text under the chips; any other value gets the flexible
 * wording.
 */
private val STRICTNESS = listOf("flex" to "Flexible", "must" to "Strict")
/**
 * Sixteen hex strings, drawn as the colour swatches; the first one is the default colour for a new
 * habit.
 */
internal val COLORS = listOf(
    "#22d3ee", "#38bdf8", "#60a5fa", "#818cf8",
    "#a78bfa", "#c084fc", "#e879f9", "#f472b6",
    "#fb7185", "#f87171", "#fb923c", "#fbbf24",
    "#facc15", "#a3e635", "#34d399", "#2dd4bf",
)
// The index of a label is the weekday value stored in the habit's days.
private val WEEKDAY_LABELS = listOf("Sa", "Su", "Mo", "Tu", "We", "Th", "Fr")

/**
 * Creates a new habit, or edits the one with [habitId] after loading its detail.
 */
@Composable
fun HabitDialog(
    habitId: Long?,
    date: String,
    onDismiss: () -> Unit,
    onSaved: () -> Unit,
) {
    // Needed off the UI thread by the category and habit loads, and handed to OnSaveClick.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // ---- form state
    val name = remember { mutableStateOf("") }
    // Optional in the loaded detail; a null note becomes an empty string so the text field always
    // has a value.
    val note = remember { mutableStateOf("") }
    // Starts as "boolean", so a new habit shows no target field until another type is picked.
    val type = remember { mutableStateOf("boolean") }
    // Held as text so the field can be empty or mid-edit; the loaded number is formatted into it
    // at load time.
    val target = remember { mutableStateOf("") }
    val unit = remember { mutableStateOf("") }
    // Holds one of the COLORS strings; a swatch is outlined when its string equals this value.
    val color = remember { mutableStateOf(COLORS.first()) }
    // Defaults to the flexible option, matching the first STRICTNESS key.
    val flexibility = remember { mutableStateOf("flex") }

    // Each repeat type keeps its own field, so switching the repeat type does
    // not throw away a number the user already typed.
    val recType = remember { mutableStateOf("daily") }
    // Weekday indices into WEEKDAY_LABELS, so valid values are 0 to 6.
    val days = remember { mutableStateOf<Set<Int>>(emptySet()) }
    // The interval, cycle and monthly fields start with non-blank defaults so that picking those
    // repeat types shows a usable value straight away.
    val every = remember { mutableStateOf("2") }
    val cycleOn = remember { mutableStateOf("2") }
    val cycleOff = remember { mutableStateOf("1") }
    // Seeds the day from the third element of the converted dialog date; when the conversion
    // yields null it falls back to "1".
    val monthDay = remember { mutableStateOf(Dates.toJalali(date)?.get(2)?.toString() ?: "1") }

    // A new habit starts on the dialog's date, while an edited one stays blank until the loaded
    // activeFrom arrives.
    val startOn = remember { mutableStateOf(if (habitId == null) date else "") }
    // Set only by the date picker; while null, the start box builds its text from startOn instead.
    val startLabel = remember { mutableStateOf<String?>(null) }
    val categories = remember { mutableStateOf<List<Category>>(emptyList()) }
    val categoryId = remember { mutableStateOf<Long?>(null) }

    // True from the first frame when editing, so the blank form is never shown or saved before the
    // detail has loaded.
    val loading = remember { mutableStateOf(habitId != null) }
    val saving = remember { mutableStateOf(false) }
    // Shared by the load and by the save handler; shown below the form whenever it is non-null.
    val error = remember { mutableStateOf<String?>(null) }
    // When true, the Jalali date picker is composed beside the dialog.
    val pickingDate = remember { mutableStateOf(false) }

    // Keyed on habitId, so the loads run again if the dialog is reused for another habit.
    LaunchedEffect(habitId) {
        // A failed category load just leaves the list empty.
        runCatching { withContext(Dispatchers.IO) { loadCategories(context) } }
            .onSuccess { categories.value = it }
        // A new habit needs no detail, and loading already started false in that case.
        if (habitId == null) return@LaunchedEffect
        try {
            // A failure here skips the remaining assignments, so some fields may keep their
            // defaults while the error is shown.
            val d = withContext(Dispatchers.IO) { loadHabit(context, habitId) }
            name.value = d.name
            note.value = d.note ?: ""
            type.value = d.type
            // Whole numbers lose their decimal part for display, e.g. 8.0 becomes "8" while 2.5
            // stays "2.5"; a null target becomes an empty field.
            target.value = d.target?.let {
                if (it % 1.0 == 0.0) it.toInt().toString() else it.toString()
            } ?: ""
            unit.value = d.unit ?: ""
            color.value = d.color
            flexibility.value = d.flexibility
            recType.value = d.recType
            days.value = d.recDays.toSet()
            // Each repeat value replaces its default only when the loaded detail has it, so the
            // other repeat types keep their defaults.
            d.recEvery?.let { every.value = it.toString() }
            d.recOn?.let { cycleOn.value = it.toString() }
            d.recOff?.let { cycleOff.value = it.toString() }
            d.recDay?.let { monthDay.value = it.toString() }
            // A missing activeFrom leaves the box blank, and it then shows a dash.
            startOn.value = d.activeFrom ?: ""
            categoryId.value = d.categoryId
        } catch (e: Exception) {
            // The exception message can itself be null, in which case no error text appears.
            error.value = e.message
        } finally {
            // Runs on success or failure, so the spinner always gives way to the form.
            loading.value = false
        }
    }

    // Tapping outside or pressing back calls onDismiss directly, with no check for unsaved edits.
    Dialog(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                // Cap the height, then scroll the fields and keep the buttons
                // pinned below them.
                .heightIn(max = 560.dp)
                .clip(RoundedCornerShape(18.dp))
                .background(bg)
                .border(1.dp, borderDim, RoundedCornerShape(18.dp))
                .padding(18.dp),
        ) {
            // The title depends only on whether an id was passed, not on whether the load
            // succeeded.
            Text(
                text = if (habitId == null) "New habit" else "Edit habit",
                color = textPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold
            )
            Spacer(Modifier.height(12.dp))

            // While loading, a fixed 200dp box stands in for the form so the dialog keeps a stable
            // size.
            if (loading.value) {
                Box(Modifier.fillMaxWidth().height(200.dp), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = cyan)
                }
            } else {
                // With fill false the weight lets this column shrink to the space left under the
                // height cap, so it scrolls rather than pushing the error text and buttons out of
                // view.
                Column(modifier = Modifier.weight(1f, fill = false).verticalScroll(rememberScrollState())) {
                    LeonField(value = name.value, onValueChange = OnNameChange(name), label = "Name")
                    Spacer(Modifier.height(14.dp))

                    FieldLabel("Type")
                    ChipRow(options = TYPES, selected = type.value, onPick = OnTypeChange(type))
                    Text(TYPE_HINTS[type.value] ?: "", color = textMuted, fontSize = 10.sp,
                        modifier = Modifier.padding(top = 4.dp))

                    // Yes/no habits have no target, so the target and unit inputs are hidden
                    // entirely.
                    val needsTarget = type.value != "boolean"
                    if (needsTarget) {
                        Spacer(Modifier.height(12.dp))
                        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                            LeonField(
                                value = target.value, onValueChange = OnTargetChange(target),
                                label = if (type.value == "duration") "Target (min)" else "Target",
                                modifier = Modifier.weight(1f),
                                keyboardType = KeyboardType.Number
                            )
                            // Duration targets are always minutes, so the unit field is dropped
                            // and the label says so.
                            if (type.value != "duration") {
                                LeonField(
                                    value = unit.value, onValueChange = OnUnitChange(unit),
                                    label = "Unit", modifier = Modifier.weight(1f)
                                )
                            }
                        }
                    }

                    Spacer(Modifier.height(14.dp))
                    FieldLabel("Strictness")
                    ChipRow(STRICTNESS, flexibility.value, onPick = OnFlexibilityChange(flexibility))
                    Text(
                        if (flexibility.value == "must") "Can't be skipped — a missed day breaks the streak."
                        else "Can be skipped without breaking the streak.",
                        color = textMuted, fontSize = 10.sp, modifier = Modifier.padding(top = 4.dp)
                    )

                    Spacer(Modifier.height(14.dp))
                    FieldLabel("Repeats")
                    ChipRow(REPEATS, recType.value, onPick = OnRecTypeChange(recType))

                    // "daily" matches no branch and adds nothing below the chips.
                    when (recType.value) {
                        "monthly_jalali" -> {
                            Spacer(Modifier.height(10.dp))
                            LeonField(
                                value = monthDay.value, onValueChange = OnMonthDayChange(monthDay),
                                label = "Day of the Jalali month", keyboardType = KeyboardType.Number
                            )
                        }
                        "weekly" -> {
                            Spacer(Modifier.height(10.dp))
                            Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                                // The index doubles as the stored weekday value, so the label
                                // order must not change without changing stored data.
                                WEEKDAY_LABELS.forEachIndexed { i, label ->
                                    val on = i in days.value
                                    // Selected days get a faint cyan fill and cyan border, others
                                    // the dim surface colour.
                                    Box(
                                        modifier = Modifier
                                            .weight(1f).height(34.dp)
                                            .clip(RoundedCornerShape(8.dp))
                                            .background(if (on) cyan.copy(alpha = 0.15f) else surfaceDark)
                                            .border(1.dp, if (on) cyan else borderDim, RoundedCornerShape(8.dp))
                                            .tap(onClick = OnDayToggle(on, i, days)),
                                        contentAlignment = Alignment.Center
                                    ) {
                                        Text(label, color = if (on) cyan else textMuted, fontSize = 11.sp)
                                    }
                                }
                            }
                        }
                        "cycle" -> {
                            Spacer(Modifier.height(10.dp))
                            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                                LeonField(value = cycleOn.value, onValueChange = OnCycleOnChange(cycleOn),
                                    label = "Days on", modifier = Modifier.weight(1f),
                                    keyboardType = KeyboardType.Number)
                                LeonField(value = cycleOff.value, onValueChange = OnCycleOffChange(cycleOff),
                                    label = "Days off", modifier = Modifier.weight(1f),
                                    keyboardType = KeyboardType.Number)
                            }
                        }
                        "interval" -> {
                            Spacer(Modifier.height(10.dp))
                            LeonField(value = every.value, onValueChange = OnEveryChange(every),
                                label = "Every N days", keyboardType = KeyboardType.Number)
                        }
                    }

                    Spacer(Modifier.height(14.dp))
                    FieldLabel("Starts on")
                    // The whole box is the tap target; the date itself is only changed through the
                    // picker.
                    Box(
                        modifier = Modifier.fillMaxWidth()
                            .clip(RoundedCornerShape(12.dp))
                            .background(surfaceDark)
                            .border(1.dp, borderDim, RoundedCornerShape(12.dp))
                            .tap(onClick = OnDatePickerOpen(pickingDate))
                            .padding(horizontal = 14.dp, vertical = 12.dp),
                    ) {
                        // Prefers the label returned by the picker, then a Jalali label built from
                        // startOn, and shows a dash when startOn is blank.
                        Text(
                            startLabel.value ?: startOn.value.takeIf { it.isNotBlank() }
                                ?.let { Dates.jalaliLabel(it) } ?: "—",
                            color = textPrimary, fontSize = 13.sp
                        )
                    }

                    Spacer(Modifier.height(14.dp))
                    FieldLabel("Colour")
                    // Two rows of eight.
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Sixteen colours split into rows of eight; a different count would leave
                        // a shorter last row.
                        COLORS.chunked(8).forEach { row ->
                            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                row.forEach { c ->
                                    Box(
                                        modifier = Modifier.size(28.dp).clip(CircleShape)
                                            .background(c.hex())
                                            .border(2.dp, if (c == color.value) textPrimary else Color.Transparent, CircleShape)
                                            .tap(onClick = OnColorSelect(c, color))
                                    )
                                }
                            }
                        }
                    }

                    Spacer(Modifier.height(14.dp))
                    FieldLabel("Category")
                    // The "None" option uses an empty key, and category ids are turned into string
                    // keys so they fit the same chip row.
                    val catOptions = listOf("" to "None") + categories.value.map { it.id.toString() to it.name }
                    // A null categoryId maps to the empty key, which selects "None".
                    ChipRow(catOptions, categoryId.value?.toString() ?: "",
                        onPick = OnCategoryChange(categoryId))

                    Spacer(Modifier.height(14.dp))
                    LeonField(value = note.value, onValueChange = OnNoteChange(note),
                        label = "Note (optional)")
                }
            }

            // Placed outside the scrolling column so a load or save error stays visible next to
            // the buttons.
            error.value?.let {
                Spacer(Modifier.height(10.dp))
                Text(it, color = Color(0xFFF87171), fontSize = 12.sp)
            }

            Spacer(Modifier.height(14.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // Cancel leaves without saving anything.
                TextButton(onClick = onDismiss, modifier = Modifier.weight(1f), content = habitDialogCancelLabel)
                // Receives every state holder plus the context and callbacks, so any new form
                // field also has to be added to this argument list.
                Button(
                    onClick = OnSaveClick(
                        scope, name, saving, recType, days, error, onSaved, type, target, unit, color, categoryId,
                        flexibility, note, every, cycleOn, cycleOff, monthDay, startOn, habitId, context,
                    ),
                    modifier = Modifier.weight(1f).height(46.dp),
                    enabled = !saving.value && !loading.value && name.value.isNotBlank(),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = cyan, contentColor = cyanInk)
                ) { SaveButtonContent(habitId, saving) }
            }
        }
    }

    // Composed outside the form dialog, so it opens as its own window on top of it.
    if (pickingDate.value) {
        // Passes null instead of a blank string so the picker gets no initial date when none is
        // set yet.
        JalaliDatePickerDialog(
            initial = startOn.value.takeIf { it.isNotBlank() },
            title = "Starts on",
            onDismiss = { pickingDate.value = false },
            onPick = { iso, label ->
                startOn.value = iso
                startLabel.value = label
                pickingDate.value = false
                // The monthly day follows the picked start date.
                Dates.toJalali(iso)?.let { monthDay.value = it[2].toString() }
            }
        )
    }
}
