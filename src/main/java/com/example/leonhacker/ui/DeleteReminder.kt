/*
 * A no-argument callback that deletes one reminder through Api, looking it up by its id and using
 * the given Context.
 */
package com.example.leonhacker.ui

import android.content.Context
import com.example.leonhacker.data.Api
import com.example.leonhacker.data.Reminder

internal class DeleteReminder(
    private val ctx: Context,
    private val r: Reminder,
) : () -> Unit {

    override fun invoke() {
        Api.deleteReminder(ctx, r.id)
    }
}
