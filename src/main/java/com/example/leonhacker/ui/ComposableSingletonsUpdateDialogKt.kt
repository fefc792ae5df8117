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
internal object `ComposableSingletons$UpdateDialogKt` {
  internal val lambda_1: Function3<RowScope, Composer, Int, Unit>

  internal val lambda_2: Function3<RowScope, Composer, Int, Unit>

  internal val lambda_3: Function3<RowScope, Composer, Int, Unit>

  internal val lambda_4: Function3<RowScope, Composer, Int, Unit>
  init {
    val closeContent: @Composable RowScope.() -> Unit = { Text("Close", color = cyan) }
    lambda_1 = uncheckedCast(composableLambdaInstance(-957219243, false, rowContentBlock(closeContent)))
    // Same label and color as lambda_1, but a separate instance under its own key, so each keeps a
    // distinct group.
    val secondCloseContent: @Composable RowScope.() -> Unit = { Text("Close", color = cyan) }
    lambda_2 = uncheckedCast(composableLambdaInstance(-1994335820, false, rowContentBlock(secondCloseContent)))
    val laterContent: @Composable RowScope.() -> Unit = { Text("Later", color = textMuted) }
    lambda_3 = uncheckedCast(composableLambdaInstance(36825366, false, rowContentBlock(laterContent)))
    // Likewise duplicates lambda_3 under its own key.
    val secondLaterContent: @Composable RowScope.() -> Unit = { Text("Later", color = textMuted) }
    lambda_4 = uncheckedCast(composableLambdaInstance(-1000291211, false, rowContentBlock(secondLaterContent)))
  }
}
