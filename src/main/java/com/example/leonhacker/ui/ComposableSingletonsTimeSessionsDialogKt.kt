package com.example.leonhacker.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import com.example.leonhacker.rowContentBlock
import com.example.leonhacker.uncheckedCast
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
    lambda_1 = uncheckedCast(composableLambdaInstance(484295482, false, rowContentBlock(addContent)))
    val doneContent: @Composable RowScope.() -> Unit = { Text("Done", fontWeight = FontWeight.SemiBold) }
    lambda_2 = uncheckedCast(composableLambdaInstance(-1371238728, false, rowContentBlock(doneContent)))
    val cancelContent: @Composable RowScope.() -> Unit = { Text("Cancel", color = textMuted) }
    lambda_3 = uncheckedCast(composableLambdaInstance(-1445344846, false, rowContentBlock(cancelContent)))
    val saveContent: @Composable RowScope.() -> Unit = { Text("Save", fontWeight = FontWeight.SemiBold) }
    lambda_4 = uncheckedCast(composableLambdaInstance(-924092001, false, rowContentBlock(saveContent)))
  }
}
