package com.example.leonhacker

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.example.leonhacker.ui.CalendarScreen
import com.example.leonhacker.ui.MoreScreen
import com.example.leonhacker.ui.ReportScreen
import com.example.leonhacker.ui.UpdateController
import kotlinx.coroutines.CoroutineScope

internal class HomeScreenContent(
    private val dateState: MutableState<String>,
    private val editingHabitState: MutableState<Long>,
    private val calendarHabitState: MutableState<Long>,
    private val tabState: MutableState<Tab>,
    private val reloadKeyState: MutableState<Int>,
    private val onLogout: () -> Unit,
    private val updates: UpdateController,
    private val scope: CoroutineScope,
    private val drawerState: DrawerState,
    private val fbUnreadState: MutableState<Int>
) {
    @Composable
    operator fun invoke(padding: PaddingValues) {
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            val tab = tabState.value
            // Callbacks that only touch state are kept per state instance; drawer actions are rebuilt each time.
            if (tab == Tab.Today) {
                TodayScreen(
                    date = dateState.value,
                    reloadKey = reloadKeyState.value,
                    onDateChange = remember(dateState) { TodayDateChanged(dateState) },
                    onEdit = remember(editingHabitState) { TodayEditingHabitChanged(editingHabitState) },
                    onPlot = remember(calendarHabitState, tabState) { TodayCalendarHabitChanged(calendarHabitState, tabState) },
                    onReload = remember(reloadKeyState) { TodayReloadRequested(reloadKeyState) },
                    onOpenDrawer = TodayDrawerAction(scope, drawerState),
                    hasUnread = fbUnreadState.value > 0,
                    onLogout = onLogout
                )
            } else if (tab == Tab.Calendar) {
                CalendarScreen(
                    reloadKey = reloadKeyState.value,
                    habitId = calendarHabitState.value,
                    onClearHabit = remember(calendarHabitState) { CalendarHabitCleared(calendarHabitState) },
                    onOpenDrawer = CalendarDrawerAction(scope, drawerState),
                    onSelectDate = remember(dateState, tabState) { CalendarDateChanged(dateState, tabState) }
                )
            } else {
                if (tab == Tab.Report) {
                    ReportScreen(
                        onMenu = ReportDrawerAction(scope, drawerState)
                    )
                } else {
                    if (tab == Tab.More) {
                        MoreScreen(
                            date = dateState.value,
                            reloadKey = reloadKeyState.value,
                            updates = updates,
                            onOpenDrawer = MoreDrawerAction(scope, drawerState),
                            onReload = remember(reloadKeyState) { MoreReloadRequested(reloadKeyState) }
                        )
                    }
                }
            }
        }
    }
}
