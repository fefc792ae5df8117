/*
 * Shows the habit categories as cards and lets the user create, edit and delete them and move
 * habits between them. Every server write goes through the local mutate helper, which runs the
 * write and then loadCategoryBoard on the IO dispatcher and replaces the whole board, so the
 * screen never patches its list by hand. Dialogs are driven by remembered state: adding or editing
 * opens CategoryEditor, deleting opens a confirmation, and moving opens MoveHabitDialog. Each
 * dialog clears its flag before its write starts, and busy disables every tap in the cards while a
 * write runs.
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import com.example.leonhacker.data.Category
import com.example.leonhacker.data.CategoryBoard
import com.example.leonhacker.data.CategoryHabit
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
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Groups: every category with its habits, then the habits in none. Create, rename/recolour and
 * delete a category; tap a habit to move it.
 */
@Composable
fun CategoriesScreen(onBack: () -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // Null until the first load succeeds. It keeps its last value when a later load fails, and the
    // message then shows above the cards.
    var board by remember { mutableStateOf<CategoryBoard?>(null) }
    var busy by remember { mutableStateOf(false) }
    // Set to the exception's message on failure, and cleared only after a successful write and
    // reload.
    var error by remember { mutableStateOf<String?>(null) }
    var adding by remember { mutableStateOf(false) }
    // editing, deleting and moving each hold the item whose dialog is open; null means that dialog
    // is closed.
    var editing by remember { mutableStateOf<Category?>(null) }
    var deleting by remember { mutableStateOf<Category?>(null) }
    var moving by remember { mutableStateOf<CategoryHabit?>(null) }

    // Runs one write, then reloads the board; the first load is an empty write.
    fun mutate(block: () -> Unit) {
        // busy is set before the launch, so the cards are disabled from the next frame. The
        // finally block clears it on success and on failure alike.
        busy = true
        scope.launch {
            try {
                // The write and the reload run in one IO block. If the write throws, no reload
                // happens and the board keeps its old value.
                board = withContext(Dispatchers.IO) { runMutation(block = block); loadCategoryBoard(ctx) }
                error = null
            } catch (e: Exception) { error = e.message ?: e.toString() }
            finally { busy = false }
        }
    }
    // With Unit as its key, the first load runs once, when the screen enters composition, and not
    // on recomposition.
    LaunchedEffect(Unit) { mutate {} }

    Scaffold(
        containerColor = bg,
        floatingActionButton = {
            FloatingActionButton(
                onClick = { adding = true },
                shape = RoundedCornerShape(16.dp),
                containerColor = cyan, contentColor = cyanInk,
            ) { Icon(Icons.Default.Add, "New group") }
        },
    ) { pad ->
        Column(Modifier.fillMaxSize().padding(pad).padding(horizontal = 16.dp).verticalScroll(rememberScrollState())) {
            Spacer(Modifier.height(24.dp))
            BackHeader("Groups", "Tap a habit to move it", onBack)
            error?.let { Text(it, color = Color(0xFFF87171), fontSize = 12.sp, modifier = Modifier.padding(top = 10.dp)) }
            Spacer(Modifier.height(16.dp))
            // board is a delegated var and can't be smart-cast, so it is copied to a local before
            // the null check.
            val b = board
            if (b == null) {
                Box(Modifier.fillMaxWidth().height(180.dp), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = cyan)
                }
            } else {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Each card filters all habits by its category's id, so a habit appears under
                    // the category it points to.
                    b.categories.forEach { c ->
                        GroupCard(c.name, c.color, b.habits.filter { it.categoryId == c.id }, !busy,
                            onEdit = { editing = c }, onDelete = { deleting = c }, onMove = { moving = it })
                    }
                    // A habit whose category is gone counts as ungrouped.
                    val ids = b.categories.map { it.id }.toSet()
                    // No group gets no colour dot and no edit or delete icons, since both
                    // callbacks are null. A habit with categoryId null lands here, as does one
                    // with categoryId 5 when only categories 1 and 2 exist.
                    GroupCard("No group", null, b.habits.filter { it.categoryId !in ids }, !busy, null, null) { moving = it }
                }
            }
            Spacer(Modifier.height(100.dp))
        }
    }

    // One editor serves both cases: with editing null it creates a category, otherwise it edits
    // that one.
    if (adding || editing != null) {
        // target is captured before onSave clears editing, so the write still knows which category
        // it changes.
        val target = editing
        CategoryEditor(
            initial = target,
            onDismiss = { adding = false; editing = null },
            onSave = { name, color -> adding = false; editing = null; mutate(CategoryCommitAction(target, ctx, name, color)) },
        )
    }
    // The dialog is closed before the delete is launched. Any failure shows in the error text on
    // the screen, not in the dialog.
    deleting?.let { c ->
        AlertDialog(
            onDismissRequest = { deleting = null },
            containerColor = surfaceDark,
            title = { Text("Delete \u201c${c.name}\u201d?", color = textPrimary) },
            text = { Text("Its habits stay, without a group.", color = textMuted) },
            confirmButton = {
                TextButton(onClick = { deleting = null; mutate(DeleteCategoryAction(ctx, c)) }) {
                    Text("Delete", color = Color(0xFFF87171), fontWeight = FontWeight.SemiBold)
                }
            },
            dismissButton = { TextButton(onClick = { deleting = null }, content = deleteCategoryCancelLabel) },
        )
    }
    // The choices come from the current board. With no board yet, the list is empty and only No
    // group is offered.
    moving?.let { h ->
        MoveHabitDialog(h.name, h.categoryId, board?.categories.orEmpty(),
            onMove = { target -> moving = null; mutate(MoveHabitAction(ctx, h, target)) },
            onDismiss = { moving = null })
    }
}

/**
 * Draws one group card: a header with an optional colour dot, then edit and delete icons only when
 * both callbacks are given, then one tappable row per habit. enabled turns off every tap in the
 * card at once.
 */
@Composable
private fun GroupCard(
    name: String,
    color: String?,
    habits: List<CategoryHabit>,
    enabled: Boolean,
    onEdit: (() -> Unit)?,
    onDelete: (() -> Unit)?,
    onMove: (CategoryHabit) -> Unit,
) {
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(surfaceDark)
            .border(1.dp, borderDim, RoundedCornerShape(12.dp)).padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            if (color != null) {
                Box(Modifier.size(12.dp).clip(CircleShape).background(color.hex()))
                Spacer(Modifier.width(8.dp))
            }
            Text(name, color = textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
            if (onEdit != null && onDelete != null) {
                // A 32 dp box with 6 dp of inner padding leaves a 20 dp icon inside a larger tap
                // area.
                Icon(Icons.Default.Edit, "Edit $name", Modifier.size(32.dp).tap(enabled, onEdit).padding(6.dp), tint = textMuted)
                Icon(Icons.Default.Delete, "Delete $name", Modifier.size(32.dp).tap(enabled, onDelete).padding(6.dp), tint = textMuted)
            }
        }
        // An empty group still shows a line of text under its header.
        if (habits.isEmpty()) Text("No habits", color = textMuted, fontSize = 12.sp)
        // Each habit row is clipped before its tap handler, so the ripple follows the rounded
        // shape and covers the row's vertical padding.
        habits.forEach { h ->
            Row(
                Modifier.fillMaxWidth().clip(RoundedCornerShape(8.dp)).tap(enabled) { onMove(h) }.padding(vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Habit colours go through hex, so a malformed colour string draws cyan instead of
                // failing.
                Box(Modifier.size(8.dp).clip(CircleShape).background(h.color.hex()))
                Spacer(Modifier.width(8.dp))
                Text(h.name, color = textPrimary, fontSize = 13.sp)
            }
        }
    }
}

/** Name and colour of a new ([initial] null) or existing category. */
@Composable
private fun CategoryEditor(initial: Category?, onDismiss: () -> Unit, onSave: (String, String) -> Unit) {
    // Both fields are seeded from initial when the dialog enters composition. It leaves
    // composition when closed, so each reopening starts afresh.
    val nameState = remember { mutableStateOf(initial?.name ?: "") }
    // A new category starts on the first palette colour.
    val colorState = remember { mutableStateOf(initial?.color ?: COLORS.first()) }
    // Save is enabled only while the name has some non-whitespace text.
    AlertDialog(
        onDismissRequest = onDismiss,
        containerColor = surfaceDark,
        title = { Text(if (initial == null) "New group" else "Edit group", color = textPrimary) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                LeonField(nameState.value, NameFieldChange(nameState), "Name")
                Spacer(Modifier.height(6.dp))
                // Swatches are laid out eight to a row; for example, 18 colours give two full rows
                // and a third row of two.
                COLORS.chunked(8).forEach { row ->
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        // The ring marks the swatch whose string equals the current colour. An
                        // existing colour that isn't in COLORS, or that differs only in letter
                        // case, marks none.
                        row.forEach { c ->
                            Box(
                                Modifier.size(22.dp).clip(CircleShape).background(c.hex())
                                    .border(2.dp, if (c == colorState.value) textPrimary else Color.Transparent, CircleShape)
                                    .tap(onClick = ColorPickAction(c, colorState))
                            )
                        }
                    }
                }
            }
        },
        confirmButton = {
            TextButton(onClick = SaveCategoryAction(onSave, nameState, colorState),
                enabled = nameState.value.isNotBlank(), content = categoriesSaveLabel)
        },
        dismissButton = { TextButton(onClick = onDismiss, content = categoriesCancelLabel) },
    )
}

/** Picks where a habit moves: a category, or "No group" (null). [current] is marked. */
@Composable
private fun MoveHabitDialog(
    habitName: String,
    current: Long?,
    categories: List<Category>,
    onMove: (Long?) -> Unit,
    onDismiss: () -> Unit,
) {
    // The options are null (No group) followed by every category. The one whose id equals current
    // is drawn in cyan, and since null equals null, an ungrouped habit marks No group. There is no
    // confirm button: tapping an option makes the choice.
    AlertDialog(
        onDismissRequest = onDismiss,
        containerColor = surfaceDark,
        title = { Text("Move \u201c$habitName\u201d", color = textPrimary) },
        text = {
            Column {
                (listOf<Category?>(null) + categories).forEach { c ->
                    Text(
                        c?.name ?: "No group",
                        color = if (c?.id == current) cyan else textPrimary, fontSize = 15.sp,
                        modifier = Modifier.fillMaxWidth().tap(onClick = MoveHabitDialogAction(onMove, c?.id)).padding(vertical = 10.dp),
                    )
                }
            }
        },
        confirmButton = {},
        dismissButton = { TextButton(onClick = onDismiss, content = moveHabitCancelLabel) },
    )
}
