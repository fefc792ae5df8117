package com.example.leonhacker.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.text.font.FontWeight
import com.example.leonhacker.ui.theme.textMuted

/**
 * One shared instance per capture-free button label, so renders reuse the same lambda instead of
 * allocating a new one.
 */
internal object `ComposableSingletons$TimeSessionsDialogKt` {
  internal val lambda_1: Function3<RowScope, Composer, Int, Unit>

  internal val lambda_2: Function3<RowScope, Composer, Int, Unit>

  internal val lambda_3: Function3<RowScope, Composer, Int, Unit>

  internal val lambda_4: Function3<RowScope, Composer, Int, Unit>
  init {
    val addContent: @Composable RowScope.() -> Unit = { Text("Add") }
    // Keys must stay distinct because they identify each lambda's group across recompositions.
    // False leaves the lambda untracked, which fits one that captures nothing.
    lambda_1 = composableLambdaInstance(484295482, false, addContent) as Function3<RowScope, Composer, Int, Unit>
    val doneContent: @Composable RowScope.() -> Unit = { Text("Done", fontWeight = FontWeight.SemiBold) }
    lambda_2 = composableLambdaInstance(-1371238728, false, doneContent) as Function3<RowScope, Composer, Int, Unit>
    val cancelContent: @Composable RowScope.() -> Unit = { Text("Cancel", color = textMuted) }
    lambda_3 = composableLambdaInstance(-1445344846, false, cancelContent) as Function3<RowScope, Composer, Int, Unit>
    val saveContent: @Composable RowScope.() -> Unit = { Text("Save", fontWeight = FontWeight.SemiBold) }
    lambda_4 = composableLambdaInstance(-924092001, false, saveContent) as Function3<RowScope, Composer, Int, Unit>
  }
}
