/*
 * Holds the More screen's button labels as composable lambdas with a RowScope receiver, so each
 * can be passed straight in as a button's content slot. The values hold no state and capture only
 * theme values, so no setup or call order is needed.
 */
package com.example.leonhacker.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.example.leonhacker.ui.theme.textMuted

/** Button contents shared by the More screen. */
object MoreScreenLabels {
    /**
     * At 13.sp this label is smaller than the other buttons here, which keep the theme's default
     * size.
     */
    internal val saveEntryLabel: @Composable RowScope.() -> Unit = {
                Text("Save entry", fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
            }

    /**
     * The muted color sets Cancel apart from the SemiBold Save.
     */
    internal val cancelLabel: @Composable RowScope.() -> Unit = {
                Text("Cancel", color = textMuted)
            }

    /**
     * Has the same SemiBold weight as saveEntryLabel but not its 13.sp size.
     */
    internal val saveLabel: @Composable RowScope.() -> Unit = {
                Text("Save", fontWeight = FontWeight.SemiBold)
            }
}
