/*
 * Shows a modal dialog that loads one Jalali month from the calendar API on a background thread
 * and lets the user pick a day from its grid or take today. The month state keys a LaunchedEffect,
 * so each chevron step sets it, which cancels any running fetch and starts a new one. A pick goes
 * out through onPick as a date string plus a readable label, while Cancel and dialog dismissal
 * both call onDismiss.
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog

import com.example.leonhacker.ui.theme.bg
import com.example.leonhacker.ui.theme.borderDim
import com.example.leonhacker.ui.theme.cyan
import com.example.leonhacker.ui.theme.textPrimary
import kotlinx.coroutines.isActive

/**
 * A Jalali date picker dialog: a month grid fetched from the calendar API,
 * with chevrons stepping months. "Today" quick option; Cancel closes
 * without picking a date.
 */
@Composable
fun JalaliDatePickerDialog(
    initial: String?,
    title: String = "Pick a date",
    onDismiss: () -> Unit,
    onPick: (String, String) -> Unit, // (date, label)
) {
    val ctx = androidx.compose.ui.platform.LocalContext.current
    // Starts as null and is passed to Api.calendar as it stands on the first load; shift later
    // sets it to a "jy-jm" string.
    var month by remember { mutableStateOf<String?>(null) }
    var data by remember { mutableStateOf<com.example.leonhacker.data.CalendarMonth?>(null) }
    var loading by remember { mutableStateOf(true) }
    var err by remember { mutableStateOf<String?>(null) }

    // A cancelled run rethrows and skips loading = false through the isActive check, so the newer
    // run's loading flag is not cleared early.
    LaunchedEffect(month) {
        loading = true
        try {
            // The network call runs on the IO dispatcher, and err is cleared only after a
            // successful fetch.
            data = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
                com.example.leonhacker.data.Api.calendar(ctx, month)
            }; err = null
        } catch (e: kotlinx.coroutines.CancellationException) { throw e }   // a newer month took over
        catch (e: Exception) { err = e.message }
        finally { if (isActive) loading = false }
    }

    // Steps the shown month by d, wrapping across year boundaries
    fun shift(d: Int) {
        // Does nothing until a month has loaded. For example, jy 1402, jm 12 and d 1 give jm 13,
        // which wraps to 1 with jy 1403, producing "1403-1" without zero padding.
        val s = data ?: return
        var jy = s.jy
        var jm = s.jm + d
        if (jm < 1) { jm = 12; jy -= 1 }
        if (jm > 12) { jm = 1; jy += 1 }
        month = "$jy-$jm"
    }

    Dialog(onDismissRequest = onDismiss) {
        Column(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(18.dp))
                .background(bg)
                .border(1.dp, borderDim, RoundedCornerShape(18.dp))
                .padding(16.dp),
        ) {
            Text(title, color = textPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(10.dp))
            MonthStepper(
                title = data?.let { "${it.monthName} ${it.jy}" } ?: "…",
                onPrev = { shift(-1) }, onNext = { shift(1) },
            )
            Spacer(Modifier.height(10.dp))
            // A failed fetch shows its message above the grid and keeps the previously loaded
            // month visible.
            err?.let { Text(it, color = Color(0xFFF87171), fontSize = 12.sp) }
            // The spinner appears only before the first month arrives. Later fetches keep the old
            // grid on screen until new data replaces it.
            if (loading && data == null) {
                Box(Modifier.fillMaxWidth().height(220.dp), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = cyan)
                }
            } else data?.let { d ->
                MonthGrid(d, showPercent = false, allowFuture = true, selected = initial) { iso ->
                    val m = data!!
                    // The label uses the cell matching the picked date. If no cell matches, the
                    // label falls back to the raw date string.
                    val dc = m.cells.firstOrNull { it.date == iso }
                    onPick(iso, dc?.let { "${it.day} ${m.monthName} ${m.jy}" } ?: iso)
                }
            }
            Spacer(Modifier.height(8.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // Today skips the grid and sends Dates.today() with the fixed label "Today",
                // whatever month is on screen.
                TextButton(onClick = { onPick(com.example.leonhacker.data.Dates.today(), "Today") },
                    modifier = Modifier.weight(1f), content = jalaliTodayLabel)
                TextButton(onClick = onDismiss, modifier = Modifier.weight(1f), content = jalaliCancelLabel)
            }
        }
    }
}
