/*
 * Only calls Api.deleteTemplate with this template's id; it touches no state and starts no
 * coroutine itself.
 */
package com.example.leonhacker.ui

import android.content.Context
import com.example.leonhacker.data.Api
import com.example.leonhacker.data.DayTemplate

internal class DeleteTemplateClick(private val ctx: Context, private val t: DayTemplate) : () -> Unit {
    override fun invoke() {
        Api.deleteTemplate(ctx, t.id)
    }
}
