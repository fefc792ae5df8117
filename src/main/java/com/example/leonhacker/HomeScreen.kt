package com.example.leonhacker

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExitToApp
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Badge
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.NavigationDrawerItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import com.example.leonhacker.data.Dates
import com.example.leonhacker.timer.TimerStore
import com.example.leonhacker.ui.CategoriesScreen
import com.example.leonhacker.ui.FeedbackScreen
import com.example.leonhacker.ui.HabitDialog
import com.example.leonhacker.ui.LeonField
import com.example.leonhacker.ui.ProfileScreen
import com.example.leonhacker.ui.RemindersScreen
import com.example.leonhacker.ui.UpdateController
import com.example.leonhacker.ui.UpdateDialog
import com.example.leonhacker.data.Api
import com.example.leonhacker.ui.theme.bg
import com.example.leonhacker.ui.theme.cyan
import com.example.leonhacker.ui.theme.cyanInk
import com.example.leonhacker.ui.theme.surfaceDark
import com.example.leonhacker.ui.theme.textMuted
import com.example.leonhacker.ui.theme.textPrimary
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The signed-in app: four tabs under a drawer, and the screens the drawer opens in their place.
 * [openFeedback] is MainActivity's flag, raised by an open_feedback intent; it is the Feedback flag.
 */
@Composable
internal fun HomeScreen(onLogout: () -> Unit, openFeedback: MutableState<Boolean>) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    val tabState = remember { mutableStateOf(Tab.Today) }
    val dateState = remember { mutableStateOf(Dates.today()) }
    // 0 = no habit: no edit dialog open, and the calendar shows every habit.
    val editingHabitState = remember { mutableStateOf(0L) }
    val calendarHabitState = remember { mutableStateOf(0L) }
    val reloadKeyState = remember { mutableStateOf(0) }
    val fbUnreadState = remember { mutableStateOf(0) }
    val showProfile = remember { mutableStateOf(false) }
    val showReminders = remember { mutableStateOf(false) }
    val showGroups = remember { mutableStateOf(false) }
    val showPrivacy = remember { mutableStateOf(false) }
    val showAbout = remember { mutableStateOf(false) }
    val confirmLogout = remember { mutableStateOf(false) }
    val updates = remember { UpdateController(scope) }
    val notifications = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission(), NotificationsPermissionResult)
    val interrupted = TimerStore.interrupted.collectAsState()

    LaunchedEffect(Unit) {
        updates.check(silent = true)
        TimerStore.load(ctx)
        if (Build.VERSION.SDK_INT >= 33 &&
            ContextCompat.checkSelfPermission(ctx, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) notifications.launch(Manifest.permission.POST_NOTIFICATIONS)
    }
    // Counted again whenever the feedback screen closes, and every minute meanwhile.
    LaunchedEffect(openFeedback.value) {
        while (true) {
            fbUnreadState.value = withContext(Dispatchers.IO) { feedbackUnreadCount(ctx) }
            delay(60_000)
        }
    }

    val pages = listOf(showProfile, showReminders, showGroups, openFeedback, showPrivacy, showAbout)
    BackHandler(pages.any { it.value }) { pages.forEach { it.value = false } }
    when {
        showProfile.value -> ProfileScreen { showProfile.value = false }
        showReminders.value -> RemindersScreen { showReminders.value = false }
        showGroups.value -> CategoriesScreen { showGroups.value = false }
        openFeedback.value -> FeedbackScreen { openFeedback.value = false }
        showPrivacy.value -> PrivacyScreen { showPrivacy.value = false }
        showAbout.value -> AboutScreen { showAbout.value = false }
        else -> ModalNavigationDrawer(drawerContent = {
            ModalDrawerSheet(drawerState, drawerContainerColor = surfaceDark) {
                Text(stringResource(R.string.app_name), color = textPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(24.dp))
                Api.userName(ctx)?.let { Text(it, color = textMuted, fontSize = 13.sp, modifier = Modifier.padding(start = 24.dp, bottom = 12.dp)) }
                DrawerEntry("Profile", rememberVectorPainter(Icons.Default.Person), DrawerProfileAction(showProfile, scope, drawerState))
                DrawerEntry("Reminders", painterResource(R.drawable.ic_bell), DrawerRemindersAction(showReminders, scope, drawerState))
                DrawerEntry("Groups", painterResource(R.drawable.ic_groups), DrawerGroupsAction(showGroups, scope, drawerState))
                DrawerEntry("Feedback", painterResource(R.drawable.ic_feedback), DrawerFeedbackAction(openFeedback, scope, drawerState), fbUnreadState.value)
                DrawerEntry("Privacy", rememberVectorPainter(Icons.Default.Lock), DrawerPrivacyAction(showPrivacy, scope, drawerState))
                DrawerEntry("About", rememberVectorPainter(Icons.Default.Info), DrawerAboutAction(showAbout, scope, drawerState))
                DrawerEntry("Sign out", rememberVectorPainter(Icons.Default.ExitToApp), DrawerLogoutAction(confirmLogout, scope, drawerState))
            }
        }, drawerState = drawerState) {
            val content = HomeScreenContent(
                dateState, editingHabitState, calendarHabitState, tabState, reloadKeyState,
                onLogout, updates, scope, drawerState, fbUnreadState
            )
            Scaffold(containerColor = bg, bottomBar = { HomeNavigationBar(tabState)() }) { content(it) }
        }
    }

    // A negative id opens the dialog for a new habit.
    if (editingHabitState.value != 0L) {
        HabitDialog(editingHabitState.value.takeIf { it > 0 }, dateState.value, { editingHabitState.value = 0L }) {
            editingHabitState.value = 0L
            reloadKeyState.value++
        }
    }
    UpdateDialog(updates)
    interrupted.value?.let { t ->
        // Offers the minutes counted up to the last heartbeat, when the timer was last known alive.
        val minutes = remember(t) { mutableStateOf((t.elapsedMs(t.heartbeatMs) / 60_000).toString()) }
        val saving = remember(t) { mutableStateOf(false) }
        AlertDialog(
            onDismissRequest = DismissInterruptedTimer,
            containerColor = bg,
            title = { Text("Timer interrupted", color = textPrimary) },
            text = {
                Column {
                    Text("The timer for ${t.habitName} stopped unexpectedly. Save its minutes?", color = textMuted, fontSize = 13.sp, modifier = Modifier.padding(bottom = 10.dp))
                    LeonField(minutes.value, SetInterruptedMinutes(minutes), "Minutes", keyboardType = KeyboardType.Number)
                }
            },
            confirmButton = {
                Button(
                    onClick = InterruptedTimerSaveClick(scope, minutes, saving, TodayReloadRequested(reloadKeyState), ctx, t),
                    enabled = !saving.value,
                    colors = ButtonDefaults.buttonColors(containerColor = cyan, contentColor = cyanInk)
                ) { InterruptedTimerSaveButtonContent(saving)(this) }
            },
            dismissButton = { TextButton(DismissInterruptedTimerAction, enabled = !saving.value) { Text("Dismiss", color = textMuted) } }
        )
    }
    if (confirmLogout.value) {
        AlertDialog(
            onDismissRequest = { confirmLogout.value = false },
            containerColor = bg,
            title = { Text("Sign out?", color = textPrimary) },
            text = { Text("Changes not yet synced from this phone will be lost.", color = textMuted) },
            confirmButton = { TextButton({ confirmLogout.value = false; scope.launch { logoutOnIo(onLogout, ctx) } }) { Text("Sign out", color = cyan) } },
            dismissButton = { TextButton({ confirmLogout.value = false }) { Text("Cancel", color = textMuted) } }
        )
    }
}

@Composable
private fun DrawerEntry(label: String, icon: Painter, onClick: () -> Unit, badge: Int = 0) {
    NavigationDrawerItem(
        label = { Text(label) },
        selected = false,
        onClick = onClick,
        icon = { Icon(icon, contentDescription = null, modifier = Modifier.size(22.dp)) },
        badge = if (badge > 0) ({ Badge { Text("$badge") } }) else null,
        modifier = Modifier.padding(horizontal = 12.dp),
        colors = NavigationDrawerItemDefaults.colors(
            unselectedContainerColor = surfaceDark, unselectedTextColor = textPrimary, unselectedIconColor = textMuted
        )
    )
}
