/*
 * A no-argument callback that passes its reminder, unchanged, to Api.saveReminder with the given
 * Context.
 */
package com.example.leonhacker.ui

import android.content.Context
import com.example.leonhacker.data.Api
import com.example.leonhacker.data.Reminder

internal class SaveReminder(
    private val ctx: Context,
    private val r: Reminder,
) : () -> Unit {

    override fun invoke() {
        Api.saveReminder(ctx, r)
    }
}
