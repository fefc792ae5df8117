/*
 * A callback that opens the system screen where the user can let this app schedule exact alarms.
 */
package com.example.leonhacker.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.ColumnScope

internal class OpenExactAlarmSettings(
    private val column: ColumnScope,
    private val ctx: Context,
) : () -> Unit {

    override fun invoke() {
        // runCatching discards any failure, such as no activity handling the action, so the call
        // does nothing instead of crashing; NEW_TASK lets a non-Activity Context start the screen.
        runCatching {
            ctx.startActivity(
                Intent("android.settings.REQUEST_SCHEDULE_EXACT_ALARM")
                    .setData(Uri.parse("package:" + ctx.packageName))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
            )
        }
    }
}
