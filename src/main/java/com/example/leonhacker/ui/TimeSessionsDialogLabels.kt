/*
 * Builds the time-sessions dialog's button labels once, when the object is first used. Each
 * composable lambda is wrapped with composableLambdaInstance under its own key. The four wrapped
 * labels are typed as Function3 over RowScope, Composer and Int, so TimeSessionsDialog casts them
 * back with uncheckedCast before passing them as button content.
 */
package com.example.leonhacker.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import com.example.leonhacker.rowContentBlock
import com.example.leonhacker.uncheckedCast
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.example.leonhacker.ui.theme.cyan
import com.example.leonhacker.ui.theme.textMuted

/**
 * One shared instance per capture-free button label, so renders reuse the same lambda instead of
 * allocating a new one.
 */
internal object TimeSessionsDialogLabels {
  /**
   * These are declared without initializers, so the init block must assign each one exactly once.
   */
  internal val addLabel: Function3<RowScope, Composer, Int, Unit>

  internal val doneLabel: Function3<RowScope, Composer, Int, Unit>

  internal val cancelLabel: Function3<RowScope, Composer, Int, Unit>

  internal val saveLabel: Function3<RowScope, Composer, Int, Unit>
  /**
   * Each label goes through rowContentBlock before it is wrapped, and the result is stored through
   * uncheckedCast to match the Function3 field type.
   */
  init {
    val addContent: @Composable RowScope.() -> Unit = { Text("Add") }
    // Keys must stay distinct because they identify each lambda's group across recompositions.
    // False leaves the lambda untracked, which fits one that captures nothing.
    addLabel = uncheckedCast(composableLambdaInstance(484295482, false, rowContentBlock(addContent)))
    val doneContent: @Composable RowScope.() -> Unit = { Text("Done", fontWeight = FontWeight.SemiBold) }
    doneLabel = uncheckedCast(composableLambdaInstance(-1371238728, false, rowContentBlock(doneContent)))
    val cancelContent: @Composable RowScope.() -> Unit = { Text("Cancel", color = textMuted) }
    cancelLabel = uncheckedCast(composableLambdaInstance(-1445344846, false, rowContentBlock(cancelContent)))
    val saveContent: @Composable RowScope.() -> Unit = { Text("Save", fontWeight = FontWeight.SemiBold) }
    saveLabel = uncheckedCast(composableLambdaInstance(-924092001, false, rowContentBlock(saveContent)))
  }

  /**
   * The explicit cyan color and 13.sp size override the button's default content color and text
   * size.
   */
  internal val addTimeLabel: @Composable RowScope.() -> Unit = {
    Text("Add time", color = cyan, fontSize = 13.sp)
  }
}
