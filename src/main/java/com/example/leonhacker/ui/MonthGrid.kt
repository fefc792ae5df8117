/*
 * Draws a month calendar as a grid of square day tiles coloured by how much of each day's due work
 * was completed, plus a colour key and a month-switching header. bandFor turns a CalendarCell's
 * future flag, due count and percent into one HeatBand. MonthGrid pads the month's cells into
 * Saturday-first weeks and hands each to DayCell. DayCell combines that band with the selection
 * and display flags to pick background, border and text colours, and reports taps through
 * onPickDay as the cell's date string. CalendarLegend and MonthStepper are separate pieces placed
 * around the grid by the caller.
 */
package com.example.leonhacker.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowLeft
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.leonhacker.tap
import com.example.leonhacker.data.CalendarCell
import com.example.leonhacker.data.CalendarMonth
import com.example.leonhacker.ui.theme.borderDim
import com.example.leonhacker.ui.theme.cyan
import com.example.leonhacker.ui.theme.cyanInk
import com.example.leonhacker.ui.theme.surfaceDark
import com.example.leonhacker.ui.theme.surfaceVariantDark
import com.example.leonhacker.ui.theme.textMuted
import com.example.leonhacker.ui.theme.textPrimary

/** Column heads of the grid; weeks start on Saturday. */
val WEEKDAY_HEADS = listOf("Sat", "Sun", "Mon", "Tue", "Wed", "Thu", "Fri")

/**
 * The heat-map palette: five rungs from "perfectly done" down to "missed".
 */
val HEAT_BANDS = listOf(
    HeatBand("Perfect", "everything done", Color(0xFF34D399), darkInk = true),
    HeatBand("Strong", "70\u201399%", Color(0xFF22D3EE), darkInk = true),
    HeatBand("Halfway", "40\u201369%", Color(0xFFEAB308), darkInk = true),
    HeatBand("Slow start", "1\u201339%", Color(0xFFFB923C), darkInk = true),
    HeatBand("Missed", "due, none done", Color(0xFF7F1D1D), darkInk = false),
)

/** Days with nothing due, or with no completion data. */
val BAND_REST = HeatBand("Nothing due", "rest day or on holiday", surfaceDark, darkInk = false)

/** Days that haven't happened yet. */
val BAND_FUTURE = HeatBand("Upcoming", "hasn't happened yet", Color.Transparent, darkInk = false)

/** Map a grid cell to the band it paints as. */
fun bandFor(cell: CalendarCell): HeatBand {
    // The checks run in order, so a future day stays Upcoming even if it carries a percent, and a
    // day with no percent is a rest day whatever its due count.
    if (cell.future) return BAND_FUTURE
    val p = cell.percent ?: return BAND_REST
    // A percent with nothing due still paints as rest, so a zero-due day never shows as Missed.
    if (cell.due == 0) return BAND_REST
    // The thresholds are checked top down and the first match wins: 85 fails the 100 check and
    // passes the 70 check, giving Strong; 0 with something due, or any negative value, falls
    // through to Missed, and anything above 100 counts as Perfect.
    return when {
        p >= 100 -> HEAT_BANDS[0]
        p >= 70 -> HEAT_BANDS[1]
        p >= 40 -> HEAT_BANDS[2]
        p >= 1 -> HEAT_BANDS[3]
        else -> HEAT_BANDS[4]
    }
}

/**
 * The colour-key rows shown under a calendar: two columns of (swatch, name, hint).
 */
@Composable
fun CalendarLegend(modifier: Modifier = Modifier) {
    // Seven bands in display order; chunked(2) below makes four rows, the last holding only the
    // Upcoming band.
    val all = HEAT_BANDS + BAND_REST + BAND_FUTURE
    Column(modifier, verticalArrangement = Arrangement.spacedBy(6.dp)) {
        all.chunked(2).forEach { pair ->
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                pair.forEach { band ->
                    Row(Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically) {
                        // The Upcoming swatch is transparent, so it alone gets a dim outline to
                        // stay visible; the others get an invisible border.
                        Box(
                            Modifier
                                .size(12.dp)
                                .clip(RoundedCornerShape(3.dp))
                                .background(band.color)
                                .border(
                                    1.dp,
                                    if (band.color == Color.Transparent) borderDim else Color.Transparent,
                                    RoundedCornerShape(3.dp),
                                ),
                        )
                        Spacer(Modifier.width(6.dp))
                        Text(band.name, color = textPrimary, fontSize = 10.sp)
                        Spacer(Modifier.width(4.dp))
                        Text(
                            band.hint,
                            color = textMuted,
                            fontSize = 9.sp,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
                // Keep a lone final item from stretching to full width.
                if (pair.size == 1) Spacer(Modifier.weight(1f))
            }
        }
    }
}

/**
 * Month calendar grid. When [showPercent] is false each day shows only its
 * number in a plain tile (no heat colours).
 */
@Composable
fun MonthGrid(
    month: CalendarMonth,
    modifier: Modifier = Modifier,
    showPercent: Boolean = true,
    allowFuture: Boolean = false,
    selected: String? = null,
    onPickDay: (String) -> Unit,
) {
    Column(modifier) {
        Row(Modifier.fillMaxWidth()) {
            for (day in WEEKDAY_HEADS) {
                Text(day, modifier = Modifier.weight(1f), color = textMuted, fontSize = 11.sp, textAlign = TextAlign.Center)
            }
        }
        Spacer(Modifier.height(6.dp))
        // The lead nulls push day one into its weekday column; with a lead of 3 and 30 days the
        // list holds 33 entries, giving five weeks.
        val cells: List<CalendarCell?> = List(month.lead) { null } + month.cells
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            cells.chunked(7).forEach { week ->
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Each tile and spacer takes weight 1, so every column stays one-seventh of
                    // the row width.
                    for (cell in week) DayCell(cell, Modifier.weight(1f), showPercent, allowFuture, selected, onPickDay)
                    // Fills the short last week; in the 33-entry example the fifth week has 5
                    // cells and gets 2 spacers, so its tiles line up with the rows above.
                    repeat(7 - week.size) { Spacer(Modifier.weight(1f)) }
                }
            }
        }
    }
}

@Composable
private fun DayCell(
    cell: CalendarCell?,
    modifier: Modifier,
    showPercent: Boolean,
    allowFuture: Boolean,
    selected: String?,
    onPickDay: (String) -> Unit,
) {
    // Padding slots still take a square of the same size, which keeps the row height and columns
    // aligned.
    if (cell == null) {
        Box(modifier.aspectRatio(1f))
        return
    }
    val p = cell.percent
    // Selection is matched on the date string, and a null selection never matches, even against a
    // cell whose date is null.
    val isSelected = selected != null && selected == cell.date
    val band = bandFor(cell)
    // Selection colour wins over the plain tile used when heat colours are hidden, which wins over
    // the band colour.
    val bg = when {
        isSelected -> cyan.copy(alpha = 0.28f)
        !showPercent -> surfaceDark
        else -> band.color
    }
    val border = when {
        isSelected -> cyan
        // Future days paint transparent, so this outline is what marks their tile edges.
        cell.future -> borderDim
        else -> Color.Transparent
    }
    // Bands that ask for dark ink get it; everything else uses the primary text colour.
    val ink = when {
        // Dark ink is used only on the bright band colours; the plain tile, the translucent
        // selection fill and the dark bands all take the primary text colour.
        !showPercent || isSelected || !band.darkInk -> textPrimary
        else -> cyanInk
    }
    // Keyed on both the callback and the cell, so the tap lambda is rebuilt only when either
    // changes, and a recycled tile never reports a stale date.
    val onTap = remember(onPickDay, cell) { { onPickDay(cell.date) } }
    Box(
        modifier
            .aspectRatio(1f)
            .clip(RoundedCornerShape(10.dp))
            .background(bg)
            .border(1.dp, border, RoundedCornerShape(10.dp))
            .tap(enabled = allowFuture || !cell.future, onClick = onTap),
        contentAlignment = Alignment.Center,
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text(
                "${cell.day}",
                color = if (cell.future && !allowFuture) textMuted else ink,
                fontSize = 13.sp,
                fontWeight = if (isSelected || (p != null && p >= 100)) FontWeight.Bold else FontWeight.Normal,
            )
            // The percent line needs heat display on, data present and a past or present day; rest
            // days with a percent recorded still show it.
            if (showPercent && p != null && !cell.future) {
                Text("$p%", color = ink.copy(alpha = 0.7f), fontSize = 8.sp)
            }
        }
    }
}

@Composable
fun MonthStepper(title: String, onPrev: () -> Unit, onNext: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        ArrowButton(Icons.Default.KeyboardArrowLeft, "Previous month", onPrev)
        // The weighted title fills the space between the two fixed-size arrows, keeping them at
        // the row's edges.
        Text(
            title,
            modifier = Modifier.weight(1f),
            color = cyan,
            fontSize = 14.sp,
            textAlign = TextAlign.Center,
        )
        ArrowButton(Icons.Default.KeyboardArrowRight, "Next month", onNext)
    }
}

@Composable
fun ArrowButton(icon: ImageVector, description: String, onClick: () -> Unit) {
    // A 38 dp rounded square; the click is passed to the project's tap modifier without an enabled
    // flag.
    Box(
        Modifier
            .size(38.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(surfaceVariantDark)
            .tap(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Icon(icon, contentDescription = description, modifier = Modifier.size(22.dp), tint = textMuted)
    }
}
