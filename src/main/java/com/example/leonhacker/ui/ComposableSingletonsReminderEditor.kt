package com.example.leonhacker.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.example.leonhacker.ui.theme.textMuted

/** Button contents shared by the reminder editor. */
object ComposableSingletonsReminderEditor {
    /**
     * Both Cancel/confirm pairs here use the same styling: Cancel is muted and the confirm label
     * is SemiBold.
     */
    internal val lambda_1: @Composable RowScope.() -> Unit = {
                    Text("Cancel", color = textMuted)
                }

    internal val lambda_2: @Composable RowScope.() -> Unit = {
                    Text("Save", fontWeight = FontWeight.SemiBold)
                }

    /**
     * This has the same content as lambda_1 but is a separate instance.
     */
    internal val lambda_3: @Composable RowScope.() -> Unit = {
                                Text("Cancel", color = textMuted)
                            }

    /**
     * It matches the Save styling but uses its own confirm label.
     */
    internal val lambda_4: @Composable RowScope.() -> Unit = {
                                Text("Set", fontWeight = FontWeight.SemiBold)
                            }
}
