package com.example.leonhacker.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import com.example.leonhacker.rowContentBlock
import com.example.leonhacker.uncheckedCast
import com.example.leonhacker.ui.theme.cyan
import com.example.leonhacker.ui.theme.textMuted

/**
 * Holds the update dialog's button labels as shared, capture-free lambdas reused on every render.
 */
internal object UpdateDialogLabels {
  internal val upToDateCloseLabel: Function3<RowScope, Composer, Int, Unit>

  internal val failedCloseLabel: Function3<RowScope, Composer, Int, Unit>

  internal val availableLaterLabel: Function3<RowScope, Composer, Int, Unit>

  internal val downloadedLaterLabel: Function3<RowScope, Composer, Int, Unit>
  init {
    val closeContent: @Composable RowScope.() -> Unit = { Text("Close", color = cyan) }
    upToDateCloseLabel = uncheckedCast(composableLambdaInstance(-957219243, false, rowContentBlock(closeContent)))
    // Same label and color as upToDateCloseLabel, but a separate instance under its own key, so
    // each keeps a distinct group.
    val secondCloseContent: @Composable RowScope.() -> Unit = { Text("Close", color = cyan) }
    failedCloseLabel = uncheckedCast(composableLambdaInstance(-1994335820, false, rowContentBlock(secondCloseContent)))
    val laterContent: @Composable RowScope.() -> Unit = { Text("Later", color = textMuted) }
    availableLaterLabel = uncheckedCast(composableLambdaInstance(36825366, false, rowContentBlock(laterContent)))
    // Likewise duplicates availableLaterLabel under its own key.
    val secondLaterContent: @Composable RowScope.() -> Unit = { Text("Later", color = textMuted) }
    downloadedLaterLabel = uncheckedCast(composableLambdaInstance(-1000291211, false, rowContentBlock(secondLaterContent)))
  }
}
