/*
 * Shows a habit report for a week, month or year, and reloads it through Api.report on the IO
 * dispatcher whenever the selected range changes. ReportScreen keeps the range, report, loading
 * flag and error message as remembered state. A LaunchedEffect keyed on the range fills that
 * state, and the column beneath draws it: a header, the range chips, any error, then either a
 * spinner or the stat tiles with one HabitRow per habit. HabitRow, delta, deltaColor and
 * formatMinutes turn the numbers of each habit into a label, a bar and signed changes.
 */
package com.example.leonhacker.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.leonhacker.hex
import com.example.leonhacker.data.Api
import com.example.leonhacker.data.Report
import com.example.leonhacker.data.ReportHabit
import com.example.leonhacker.ui.theme.borderDim
import com.example.leonhacker.ui.theme.cyan
import com.example.leonhacker.ui.theme.green
import com.example.leonhacker.ui.theme.orange
import com.example.leonhacker.ui.theme.surfaceDark
import com.example.leonhacker.ui.theme.surfaceVariantDark
import com.example.leonhacker.ui.theme.textMuted
import com.example.leonhacker.ui.theme.textPrimary
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

/**
 * The first value of each pair has the same form as the initial "week" state that is passed to
 * Api.report. The second value is the text shown for it.
 */
private val RANGES = listOf("week" to "Week", "month" to "Month", "year" to "Year")

@Composable
fun ReportScreen(onMenu: () -> Unit) {
    val context = LocalContext.current
    var range by remember { mutableStateOf("week") }
    var report by remember { mutableStateOf<Report?>(null) }
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }

    // Keyed on range, so picking another chip cancels the running load and starts a new one for
    // the new range.
    LaunchedEffect(range) {
        loading = true
        try {
            // The report is replaced only when the call succeeds. On failure the previous report
            // stays on screen and the error text appears above it.
            report = withContext(Dispatchers.IO) { Api.report(context, range) }
            // The error is cleared only after a successful load, so a message from a failed range
            // stays until a later load succeeds.
            error = null
        } catch (e: CancellationException) {
            // A newer range took over; the error and the spinner are its load's to set.
            throw e
        } catch (e: Exception) {
            error = e.message
        } finally {
            // Skipped when the effect was cancelled. The load for the new range has already set
            // loading to true, and clearing it here would mark that load as finished too early.
            if (isActive) loading = false
        }
    }

    Column(
        Modifier.fillMaxSize().padding(horizontal = 16.dp).verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top
    ) {
        Spacer(Modifier.height(12.dp))
        ScreenHeader("Report", report?.current?.label, onMenu)
        Spacer(Modifier.height(12.dp))
        ChipRow(RANGES, range) { range = it }

        error?.let { Text(it, color = Color(0xFFF87171), fontSize = 13.sp, modifier = Modifier.padding(top = 10.dp)) }

        Spacer(Modifier.height(16.dp))

        // The spinner appears only before any report exists. While another range loads, the old
        // report stays visible instead.
        if (loading && report == null) {
            Box(Modifier.fillMaxWidth().height(200.dp), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = cyan)
            }
        } else if (report != null) {
            // The report is a delegated state property, so Kotlin cannot smart-cast it after the
            // null check, and it is read once into r.
            val r = report!!

            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                StatTile("Completion", "${r.current.rate}%", Modifier.weight(1f))
                StatTile("Tracked", formatMinutes(r.current.minutes), Modifier.weight(1f))
            }
            Spacer(Modifier.height(10.dp))
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                StatTile("Done / due", "${r.current.done}/${r.current.due}", Modifier.weight(1f))
                Box(Modifier.weight(1f)) {
                    // Shows the rate difference in points with its sign. For example, 70 now and
                    // 55 before gives "+15%", and an unchanged rate gives "0%".
                    StatTile("vs previous", "${delta(r.current.rate - r.previous.rate)}%", Modifier.fillMaxWidth())
                }
            }

            Spacer(Modifier.height(18.dp))
            Text("Per habit", color = textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(8.dp))

            if (r.habits.isEmpty()) {
                Text("Nothing tracked in this period.", color = textMuted, fontSize = 13.sp)
            } else {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    r.habits.forEach { HabitRow(it) }
                }
            }
        }
        Spacer(Modifier.height(24.dp))
    }
}

@Composable
private fun HabitRow(h: ReportHabit) {
    val col = hex(h.color)
    Column(
        Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(surfaceDark)
            .border(1.dp, borderDim, RoundedCornerShape(12.dp))
            .padding(12.dp),
        verticalArrangement = Arrangement.Top
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(h.name, color = textPrimary, fontSize = 14.sp, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f))
            // The rate text and the bar below share the habit's colour, taken from hex(h.color).
            Text("${h.rate}%", color = col, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.width(6.dp))
            Text(delta(h.rateDelta), color = deltaColor(h.rateDelta), fontSize = 11.sp)
        }
        Spacer(Modifier.height(6.dp))
        // The rate is clamped into the bar's 0..1 range. A rate of 120 fills the bar, and a rate
        // of -5 shows it empty.
        LinearProgressIndicator(
            progress = (h.rate / 100f).coerceIn(0f, 1f),
            color = col,
            trackColor = surfaceVariantDark,
            modifier = Modifier.fillMaxWidth().height(4.dp).clip(RoundedCornerShape(2.dp))
        )
        Spacer(Modifier.height(6.dp))
        // The time suffix is added only when minutes are positive. For example, 65 minutes with a
        // minutesDelta of -10 gives "  ·  1h 5m (-10m)".
        val mins = if (h.minutes > 0) "  ·  ${formatMinutes(h.minutes)} (${delta(h.minutesDelta)}m)" else ""
        Text(
            "${h.done}/${h.due} days$mins",
            color = textMuted,
            fontSize = 11.sp
        )
    }
}

/**
 * Only positive values get an added plus sign. Negative numbers already carry their minus: 3 gives
 * "+3", -2 gives "-2" and 0 gives "0".
 */
private fun delta(v: Int): String = if (v > 0) "+$v" else "$v"
/**
 * Green for a rise, orange for a fall and the muted text colour for no change, matching the sign
 * that delta prints.
 */
private fun deltaColor(v: Int): Color = when {
    v > 0 -> green
    v < 0 -> orange
    else -> textMuted
}

// Minutes below an hour as "45m", otherwise as "1h 5m".
fun formatMinutes(min: Int): String = if (min < 60) "${min}m" else "${min / 60}h ${min % 60}m"
