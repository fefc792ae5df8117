/*
 * Shows one month of habit activity as a swipeable calendar that the user can filter to a single
 * habit, with streak figures and an intensity legend above the day grid. CalendarScreen holds the
 * month as a "yyyy-MM" string and the habit filter in Compose state. Two LaunchedEffects load the
 * habit list once and the month's CalendarMonth from Api on the IO dispatcher. A horizontal drag
 * on the body calls the local step function, which moves the month string and so triggers the
 * month reload. The new data then slides in through AnimatedContent, and the swipe direction picks
 * the side it enters from.
 */
package com.example.leonhacker.ui

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.leonhacker.data.Api
import com.example.leonhacker.data.CalendarMonth
import com.example.leonhacker.data.Category
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Month calendar: a habit filter, an intensity legend and the month's grid.
 * Swiping left/right moves between months.
 */
@Composable
fun CalendarScreen(
    reloadKey: Int,
    habitId: Long,
    onClearHabit: () -> Unit,
    onOpenDrawer: () -> Unit,
    onSelectDate: (String) -> Unit,
) {
    val ctx = LocalContext.current
    var month by remember {
        // Builds the starting "yyyy-MM" key from today's date, zero-padding the month with
        // Locale.US so the digits stay ASCII whatever the device locale; step later splits this
        // string on "-".
        mutableStateOf("${java.time.LocalDate.now().year}-${"%02d".format(java.util.Locale.US, java.time.LocalDate.now().monthValue)}")
    }
    // null = all habits, else only this habit is shown.
    // A habit set from the Today tab (habitId > 0) is shown until another is picked or it is cleared.
    var only by remember(habitId) { mutableStateOf<Category?>(null) }
    // Stays empty until the first effect below finishes, so the filter label and picker show no
    // habits until then.
    var habits by remember { mutableStateOf<List<Category>>(emptyList()) }
    var data by remember { mutableStateOf<CalendarMonth?>(null) }
    // The month that data holds; month itself moves on at the swipe, before its data arrives.
    var dataMonth by remember { mutableStateOf(month) }
    // Keyed on Unit, so the habit list is fetched once while this screen stays in composition, not
    // on each month change.
    LaunchedEffect(Unit) {
        habits = withContext(Dispatchers.IO) { Api.allHabits(ctx) }
    }
    // The habit picked in the menu wins; otherwise a positive habitId from the caller is used;
    // otherwise null asks for all habits, e.g. only = null with habitId = 0 gives null, with
    // habitId = 7 gives 7.
    val shownId = only?.id ?: habitId.takeIf { it > 0 }
    // Any change of month, filter or reloadKey restarts this effect, and Compose cancels a load
    // still running for the old keys; dataMonth is set only after data, so both describe the same
    // finished request.
    LaunchedEffect(month, shownId, reloadKey) {
        data = withContext(Dispatchers.IO) { Api.calendar(ctx, month, shownId) }
        dataMonth = month
    }
    var trackedOpen by remember { mutableStateOf(false) }
    // Drag the whole calendar body horizontally to change month.
    val density = LocalContext.current.resources.displayMetrics.density
    // Holds -1, 0 or 1; it stays 0 until the first swipe, which makes the slide offset zero for
    // loads before any swipe.
    var swipeDir by remember { mutableStateOf(0) }

    // Shifts the "yyyy-MM" month by [dir] months and remembers the direction for the slide animation.
    fun step(dir: Int) {
        // The direction is stored even when the month is not moved, so a later data change still
        // animates from the last swiped side.
        swipeDir = dir
        // The month only advances while some data is shown, so swipes before the first load do
        // nothing.
        if (data != null) {
            val parts = month.split("-")
            // Maps the month to a single index of year * 12 + zero-based month and adds dir, so
            // year boundaries are handled by plain division, e.g. month 01 of year Y with dir -1
            // gives 12 * Y - 1, which becomes year Y - 1 and month 12.
            val targetIdx = parts[0].toInt() * 12 + (parts[1].toInt() - 1) + dir
            val yr = targetIdx / 12; val mo = (targetIdx % 12) + 1
            month = "$yr-${mo.toString().padStart(2, '0')}"
        }
    }

    Column(
        Modifier.fillMaxSize().padding(top = 48.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
            MenuButton(onOpenDrawer)
            Spacer(Modifier.width(10.dp))
            Text("Calendar", style = MaterialTheme.typography.headlineSmall,
                color = MaterialTheme.colorScheme.onSurface, fontWeight = FontWeight.Bold,
                modifier = Modifier.weight(1f))
            // Habit filter
            Box {
                // Falls back to looking up the caller's habit in the loaded list, and shows "All"
                // when no filter is set or that habit is not in the list.
                val trackedName = only?.name ?: habits.firstOrNull { it.id == shownId }?.name ?: "All"
                Row(Modifier.clip(RoundedCornerShape(999.dp))
                    .background(MaterialTheme.colorScheme.secondaryContainer)
                    .clickable { trackedOpen = true }.padding(horizontal = 12.dp, vertical = 7.dp),
                    verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text(trackedName, color = MaterialTheme.colorScheme.primary, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                    Icon(Icons.Default.KeyboardArrowDown, contentDescription = null, tint = MaterialTheme.colorScheme.primary, modifier = Modifier.size(16.dp))
                }
                DropdownMenu(expanded = trackedOpen, onDismissRequest = { trackedOpen = false }) {
                    // Picking a habit sets only the local filter; picking "All" also calls
                    // onClearHabit so the caller can drop its habitId, since shownId would
                    // otherwise fall back to it.
                    CalendarHabitPicker(
                        habits = habits,
                        onPick = { habit -> only = habit; trackedOpen = false; if (habit == null) onClearHabit() },
                    )
                }
            }
        }

        // Legend: intensity scale.
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(5.dp),
        ) {
            Text("less", style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant)
            // Four fixed alpha steps of the primary colour serve as the legend swatches from least
            // to most.
            listOf(0.18f, 0.42f, 0.68f, 1.0f).forEach { f ->
                Box(Modifier.size(14.dp).clip(RoundedCornerShape(3.dp))
                    .background(MaterialTheme.colorScheme.primary.copy(alpha = f)))
            }
            Text("more", style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant)
        }

        Column(
            Modifier.fillMaxWidth()
                .weight(1f)
                .padding(horizontal = 14.dp)
                .pointerInput(Unit) {
                    // Turns 70 dp into pixels with the display density, because drag amounts
                    // arrive in pixels.
                    val swipeThreshold = 70f * density
                    // Reset at each drag start, so the threshold compares the net travel of one
                    // gesture only.
                    var dragged = 0f
                    detectHorizontalDragGestures(
                        onDragStart = { dragged = 0f },
                        onHorizontalDrag = { _: PointerInputChange, amount: Float ->
                            dragged += amount
                        },
                        onDragEnd = {
                            if (dragged >= swipeThreshold) {
                                // A net drag to the right of at least the threshold goes back one
                                // month, and one to the left goes forward; shorter drags change
                                // nothing.
                                step(-1)
                            } else if (dragged <= -swipeThreshold) {
                                step(1)
                            }
                        },
                    )
                },
        ) {
            // Keyed on the CalendarMonth object, so any new result animates, including a reload
            // for the same month after a filter or reloadKey change.
            AnimatedContent(
                targetState = data,
                transitionSpec = {
                    // The new month slides in from the side the swipe moves towards.
                    val d = swipeDir
                    slideInHorizontally { d * it } togetherWith slideOutHorizontally { -d * it }
                },
                label = "month",
            ) { d ->
                if (d != null) {
                    Column {
                        Text("swipe to change month",
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp))
                        // The streak figures come with each month's data, so they follow the
                        // current habit filter.
                        StreakHero(streak = d.streakCurrent, best = d.streakBest)
                        HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
                        // Labels the grid with dataMonth, not month, so it names the month whose
                        // data is shown.
                        Text(dataMonth,
                            style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant,
                            modifier = Modifier.padding(vertical = 6.dp))
                        MonthGrid(d, onPickDay = onSelectDate)
                        CalendarLegend(Modifier.padding(top = 12.dp))
                    }
                } else {
                    // Shown only while data is null, which is before the first month has loaded.
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Text("Loading…", color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                }
            }
        }
    }
}

/** Searchable habit list; picking the first entry (null) shows all habits. */
@Composable
private fun CalendarHabitPicker(
    habits: List<Category>,
    onPick: (Category?) -> Unit,
) {
    var query by remember { mutableStateOf("") }
    Column(Modifier.padding(horizontal = 8.dp).widthIn(max = 280.dp)) {
        OutlinedTextField(
            value = query,
            onValueChange = { query = it },
            placeholder = { Text("Search habits") },
            singleLine = true,
        )
        // Sits outside the filtered list, so "All" stays available whatever the search text.
        DropdownMenuItem(text = { Text("All") }, onClick = { onPick(null) })
        // Matches habit names by case-insensitive substring, recomputed on each keystroke as query
        // changes.
        val shown = habits.filter { it.name.contains(query, ignoreCase = true) }
        // A lazy list here would crash: the menu measures its content's intrinsic size.
        Column(Modifier.heightIn(max = 320.dp).verticalScroll(rememberScrollState())) {
            // The outer heightIn caps the list at 320 dp, and longer lists scroll inside the menu.
            shown.forEach { habit ->
                DropdownMenuItem(text = { Text(habit.name) }, onClick = { onPick(habit) })
            }
        }
    }
}

/** The current and the best streak, in days. */
@Composable
private fun StreakHero(streak: Int, best: Int) {
    Row(Modifier.fillMaxWidth().padding(bottom = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        // Shows the numbers as given, with no singular form for a one-day streak.
        Text("🔥 $streak-day streak", color = MaterialTheme.colorScheme.onSurface, fontSize = 18.sp,
            fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
        Text("best $best", style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}
