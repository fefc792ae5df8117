/*
 * Renders a NavigationBar with one item per Tab constant, each showing the tab's icon and label.
 * The current tab is held in the shared tabState: an item is marked selected when its tab equals
 * that value, and a click writes its tab back, so anything else reading tabState sees the change.
 * Callers emit the bar by calling the instance like a function.
 */
package com.example.leonhacker

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.leonhacker.ui.theme.cyan
import com.example.leonhacker.ui.theme.cyanInk
import com.example.leonhacker.ui.theme.surfaceDark
import com.example.leonhacker.ui.theme.textMuted

internal class HomeNavigationBar(
    private val tabState: MutableState<Tab>
) {
    @Composable
    operator fun invoke() {
        // Zero tonal elevation keeps the container at exactly surfaceDark.
        NavigationBar(
            containerColor = surfaceDark,
            tonalElevation = 0.dp
        ) {
            // Item order follows the declaration order of the Tab constants.
            Tab.values().forEach { tab ->
                val selected = tabState.value == tab
                NavigationBarItem(
                    selected = selected,
                    onClick = { tabState.value = tab },
                    icon = {
                        Icon(
                            painter = painterResource(tab.icon),
                            contentDescription = tab.label,
                            modifier = Modifier.size(22.dp)
                        )
                    },
                    label = { Text(tab.label, fontSize = 11.sp) },
                    colors = NavigationBarItemDefaults.colors(
                        selectedIconColor = cyanInk,
                        selectedTextColor = cyan,
                        indicatorColor = cyan,
                        unselectedIconColor = textMuted,
                        unselectedTextColor = textMuted,
                    )
                )
            }
        }
    }
}
