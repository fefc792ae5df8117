/*
 * Shared Compose widgets: screen headers, a scrollable chip picker, a styled text field, a field
 * label and a stat tile, all colored from theme constants. Headers place a round icon button
 * before title text. ChipRow lays Chip items in a horizontally scrolled Row and overlays EdgeFade
 * boxes whose visibility follows that Row's scroll state. Clickable surfaces use the project's tap
 * modifier, not Material buttons.
 */
package com.example.leonhacker.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowLeft
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.BoxScope
import com.example.leonhacker.tap
import com.example.leonhacker.ui.theme.bg
import com.example.leonhacker.ui.theme.borderDim
import com.example.leonhacker.ui.theme.cyan
import com.example.leonhacker.ui.theme.surfaceDark
import com.example.leonhacker.ui.theme.surfaceVariantDark
import com.example.leonhacker.ui.theme.textMuted
import com.example.leonhacker.ui.theme.textPrimary

@Composable
fun MenuButton(onClick: () -> Unit) {
    // Clip comes before background so the fill takes the rounded 10dp shape instead of a square.
    Box(
        Modifier.size(38.dp).clip(RoundedCornerShape(10.dp)).background(surfaceVariantDark)
            .tap { onClick() },
        contentAlignment = Alignment.Center
    ) {
        Icon(Icons.Default.Menu, contentDescription = "Menu", modifier = Modifier.size(20.dp), tint = textMuted)
    }
}

/** Shared screen header: menu button + title/subtitle + optional trailing content. */
@Composable
fun ScreenHeader(
    title: String,
    subtitle: String?,
    onMenu: () -> Unit,
    trailing: @Composable (RowScope.() -> Unit)? = null
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        MenuButton(onMenu)
        Spacer(Modifier.width(10.dp))
        // Weight 1f gives the text column all width left after the menu button and trailing
        // content, so trailing content sits at the right end and a long title shrinks instead of
        // pushing it off.
        Column(Modifier.weight(1f)) {
            Text(title, color = textPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold)
            // A null subtitle emits no second Text, so the title alone is centered against the
            // button.
            if (subtitle != null) Text(subtitle, color = cyan, fontSize = 12.sp)
        }
        // Trailing content runs with this RowScope as receiver, so it can use weight or align
        // inside the header row.
        trailing?.invoke(this)
    }
}

/** The title row of a screen opened from the drawer: Back, the title and a muted subtitle. */
@Composable
fun BackHeader(title: String, subtitle: String, onBack: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        ArrowButton(Icons.Default.KeyboardArrowLeft, "Back", onBack)
        Spacer(Modifier.width(12.dp))
        // Unlike ScreenHeader, the column has no weight and only takes its content's width.
        Column {
            Text(title, color = textPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold)
            Text(subtitle, color = textMuted, fontSize = 12.sp)
        }
    }
}

/**
 * Horizontally scrollable chip row spanning the full width. Fade gradients appear at
 * the edge(s) that actually have overflow, so it's obvious there's more to scroll.
 * Chips are single-line and Top-aligned so they keep their full height.
 */
@Composable
fun ChipRow(
    options: List<Pair<String, String>>,   // (value, label)
    selected: String,
    modifier: Modifier = Modifier,
    fadeColor: Color = bg,
    onPick: (String) -> Unit
) {
    // Both EdgeFade calls read this state, so a change in canScrollBackward or canScrollForward
    // during scrolling recomposes the fades.
    val scroll = rememberScrollState()
    // The Box stacks the fades over the Row, and its BoxScope lets EdgeFade align them to either
    // edge.
    Box(modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
        Row(
            Modifier.horizontalScroll(scroll).padding(vertical = 2.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Each chip is highlighted when its key equals selected; a selected value matching no
            // key highlights none, and duplicate keys all highlight.
            options.forEach { (key, label) -> Chip(label, key == selected) { onPick(key) } }
            // Extra 20dp after the last chip leaves a gap at the scroll end.
            Spacer(Modifier.width(20.dp))
        }
        // Fade + visible scroll arrow at the edge(s) with overflow, so it's obvious there's more.
        EdgeFade(Alignment.CenterStart, scroll.canScrollBackward, fadeColor, Icons.Default.KeyboardArrowLeft)
        // At scroll position 0 only the right fade shows; at the end only the left; when every
        // chip fits, both flags are false and neither shows.
        EdgeFade(Alignment.CenterEnd, scroll.canScrollForward, fadeColor, Icons.Default.KeyboardArrowRight)
    }
}

@Composable
private fun BoxScope.EdgeFade(align: Alignment, visible: Boolean, color: Color, icon: ImageVector) {
    // Returning early emits nothing, so a hidden fade takes no space and blocks no touches.
    if (!visible) return
    // The gradient is opaque at the outer edge and clear toward the chips: CenterStart gives color
    // to clear left to right, and any other alignment gives clear to color.
    val gradient = if (align == Alignment.CenterStart) listOf(color, color.copy(alpha = 0f))
    else listOf(color.copy(alpha = 0f), color)
    // fillMaxHeight matches the Box height, which the chip Row sets, so the 34dp fade covers the
    // full chip height.
    Box(Modifier.align(align).fillMaxHeight().width(34.dp).background(Brush.horizontalGradient(gradient)), contentAlignment = Alignment.Center) {
        // A null content description leaves the arrow out of accessibility.
        Icon(icon, null, Modifier.size(18.dp), tint = textMuted)
    }
}

@Composable
fun Chip(label: String, selected: Boolean, onClick: () -> Unit) {
    // Background and border share the same 20dp shape, so the outline follows the clipped pill.
    Box(
        Modifier.clip(RoundedCornerShape(20.dp))
            .background(if (selected) cyan.copy(alpha = 0.15f) else surfaceDark)
            .border(1.dp, if (selected) cyan else borderDim, RoundedCornerShape(20.dp))
            .tap { onClick() }
            .padding(horizontal = 14.dp, vertical = 8.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Text(label, color = if (selected) cyan else textMuted, fontSize = 12.sp, maxLines = 1)
    }
}

@Composable
fun FieldLabel(text: String) {
    // The 6dp bottom padding separates the label from the input placed below it.
    Text(text, modifier = Modifier.padding(bottom = 6.dp), color = textMuted, fontSize = 12.sp)
}

@Composable
fun LeonField(value: String, onValueChange: (String) -> Unit, label: String, modifier: Modifier = Modifier, keyboardType: KeyboardType = KeyboardType.Text, visual: VisualTransformation = VisualTransformation.None) {
    // fillMaxWidth is appended after the caller's modifier, so the field stretches unless that
    // modifier already fixes a width.
    OutlinedTextField(
        value = value, onValueChange = onValueChange, modifier = modifier.fillMaxWidth(),
        label = { Text(label) },
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType), visualTransformation = visual,
        singleLine = true, shape = RoundedCornerShape(12.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = textPrimary, unfocusedTextColor = textPrimary,
            cursorColor = cyan,
            focusedBorderColor = cyan, unfocusedBorderColor = borderDim,
            focusedLabelColor = cyan, unfocusedLabelColor = textMuted
        )
    )
}

@Composable
fun StatTile(label: String, value: String, modifier: Modifier = Modifier) {
    Column(
        modifier.clip(RoundedCornerShape(12.dp)).background(surfaceDark)
            .border(1.dp, borderDim, RoundedCornerShape(12.dp)).padding(12.dp)
    ) {
        // The value is drawn first and larger, with the label as a small caption beneath it.
        Text(value, color = cyan, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        Text(label, color = textMuted, fontSize = 11.sp)
    }
}
