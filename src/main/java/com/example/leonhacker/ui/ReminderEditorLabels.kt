/*
 * Keeps the reminder editor's button labels as stateless composable lambdas with a RowScope
 * receiver, ready to pass as button content. There are two Cancel and confirm pairs, one
 * confirming with Save and one with Set.
 */
package com.example.leonhacker.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.example.leonhacker.ui.theme.textMuted

/** Button contents shared by the reminder editor. */
object ReminderEditorLabels {
    /**
     * Both Cancel/confirm pairs here use the same styling: Cancel is muted and the confirm label
     * is SemiBold.
     */
    internal val cancelLabel: @Composable RowScope.() -> Unit = {
                    Text("Cancel", color = textMuted)
                }

    /**
     * It is SemiBold at the theme's default size, the same styling clockSetLabel repeats.
     */
    internal val saveLabel: @Composable RowScope.() -> Unit = {
                    Text("Save", fontWeight = FontWeight.SemiBold)
                }

    /**
     * This has the same content as cancelLabel but is a separate instance.
     */
    internal val clockCancelLabel: @Composable RowScope.() -> Unit = {
                                Text("Cancel", color = textMuted)
                            }

    /**
     * It matches the Save styling but uses its own confirm label.
     */
    internal val clockSetLabel: @Composable RowScope.() -> Unit = {
                                Text("Set", fontWeight = FontWeight.SemiBold)
                            }
}
