/*
 * Lays out the full-screen alarm as one centred column and hands every choice back through the
 * callbacks, keeping no state of its own. The Done button appears only when canTick is true. Each
 * snooze length becomes a chip, and the picked value is turned back into minutes for onSnooze.
 * Dismiss sits last, under the snooze row.
 */
package com.example.leonhacker.reminder

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.leonhacker.ui.ChipRow
import com.example.leonhacker.ui.theme.cyan
import com.example.leonhacker.ui.theme.cyanInk
import com.example.leonhacker.ui.theme.textMuted
import com.example.leonhacker.ui.theme.textPrimary

/** The full-screen alarm: title, body, Tick (habit reminders only), Open, snooze choices, Dismiss. */
@Composable
fun AlarmScreen(
    title: String,
    body: String,
    canTick: Boolean,
    snoozeOptions: List<Int>,
    onSnooze: (Int) -> Unit,
    onTick: () -> Unit,
    onOpen: () -> Unit,
    onDismiss: () -> Unit,
) {
    Column(
        Modifier.fillMaxSize().padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        // The alarm-clock glyph is the only icon, sized at 56 sp above the title.
        Text("⏰", fontSize = 56.sp)
        Spacer(Modifier.height(16.dp))
        Text(title, color = textPrimary, fontSize = 26.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
        // A blank body is left out entirely, so there is no empty line or 8 dp gap under the
        // title.
        if (body.isNotBlank()) {
            Text(body, color = textMuted, fontSize = 15.sp, textAlign = TextAlign.Center, modifier = Modifier.padding(top = 8.dp))
        }
        Spacer(Modifier.height(32.dp))
        // The Done button and its 10 dp spacer come and go together, so the gap above Open exists
        // only when Done is shown.
        if (canTick) {
            Button(
                onClick = onTick,
                colors = ButtonDefaults.buttonColors(containerColor = cyan, contentColor = cyanInk),
                shape = RoundedCornerShape(14.dp), modifier = Modifier.fillMaxWidth().height(52.dp),
            ) { Text("✓ Done", fontWeight = FontWeight.Bold) }
            Spacer(Modifier.height(10.dp))
        }
        // Open is always shown, as an outlined button just below Done when there is one.
        OutlinedButton(onOpen, shape = RoundedCornerShape(14.dp), modifier = Modifier.fillMaxWidth().height(48.dp)) {
            Text("Open app", color = textPrimary)
        }
        Spacer(Modifier.height(24.dp))
        // Each option n becomes the pair ("n", "nm"); for example, 10 gives ("10", "10m"). The
        // picked string is parsed back with toInt before onSnooze is called.
        Text("Snooze", color = textMuted, fontSize = 12.sp, modifier = Modifier.padding(bottom = 6.dp))
        // The row's edge fade fills its height: the row is held to its chips' height, so Dismiss stays on screen.
        ChipRow(snoozeOptions.map { it.toString() to "${it}m" }, "", Modifier.height(IntrinsicSize.Min), onPick = { onSnooze(it.toInt()) })
        Spacer(Modifier.height(16.dp))
        // Dismiss is the plainest button and comes last, after the snooze row.
        TextButton(onDismiss, content = dismissLabel)
    }
}
