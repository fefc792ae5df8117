package com.example.leonhacker.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.example.leonhacker.ui.theme.bg
import com.example.leonhacker.ui.theme.cyan
import com.example.leonhacker.ui.theme.textMuted
import com.example.leonhacker.ui.theme.textPrimary
import com.example.leonhacker.uncheckedCast

/** Renders [updates]' state; nothing while it is idle. */
@Composable
fun UpdateDialog(updates: UpdateController) {
    val ctx = LocalContext.current
    val labels = UpdateDialogLabels
    val s = updates.state
    if (s is UpdateState.Idle) return
    val title = when (s) {
        is UpdateState.Checking -> "Checking for updates…"
        is UpdateState.UpToDate -> "You're up to date"
        is UpdateState.Available -> "Version ${s.release.versionName} is available"
        is UpdateState.Downloading -> "Downloading ${s.release.versionName}…"
        is UpdateState.Downloaded -> "Version ${s.release.versionName} is ready"
        is UpdateState.Failed -> "Update failed"
        else -> ""
    }
    // Checking and downloading can't be dismissed: they end on their own.
    val dismissable = s !is UpdateState.Checking && s !is UpdateState.Downloading
    AlertDialog(
        onDismissRequest = { if (dismissable) updates.dismiss() },
        containerColor = bg,
        title = { Text(title, color = textPrimary) },
        text = {
            Column {
                when (s) {
                    is UpdateState.Checking -> CircularProgressIndicator(color = cyan)
                    is UpdateState.UpToDate -> Text("This is the latest version.", color = textMuted)
                    is UpdateState.Available -> Text(s.release.notes, color = textMuted)
                    is UpdateState.Downloading -> {
                        LinearProgressIndicator({ s.progress }, Modifier.fillMaxWidth(), color = cyan)
                        Text("${(s.progress * 100).toInt()}%", color = textMuted)
                    }
                    is UpdateState.Downloaded -> Text("Install it now?", color = textMuted)
                    is UpdateState.Failed -> Text(s.message, color = textMuted)
                    else -> {}
                }
            }
        },
        confirmButton = {
            when (s) {
                is UpdateState.UpToDate -> TextButton(updates::dismiss, content = uncheckedCast<@Composable RowScope.() -> Unit>(labels.upToDateCloseLabel))
                is UpdateState.Failed -> TextButton(updates::dismiss, content = uncheckedCast<@Composable RowScope.() -> Unit>(labels.failedCloseLabel))
                is UpdateState.Available -> TextButton({ updates.download(ctx, s.release) }) { Text("Download", color = cyan) }
                is UpdateState.Downloaded -> TextButton({ updates.install(ctx) }) { Text("Install", color = cyan) }
                else -> {}
            }
        },
        dismissButton = {
            when (s) {
                is UpdateState.Available -> TextButton(updates::dismiss, content = uncheckedCast<@Composable RowScope.() -> Unit>(labels.availableLaterLabel))
                is UpdateState.Downloaded -> TextButton(updates::dismiss, content = uncheckedCast<@Composable RowScope.() -> Unit>(labels.downloadedLaterLabel))
                else -> {}
            }
        },
    )
}
