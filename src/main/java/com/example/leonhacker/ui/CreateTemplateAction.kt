package com.example.leonhacker.ui

import android.content.Context
import com.example.leonhacker.data.Api

// Creates a day template from the given ids.
internal class CreateTemplateAction(
    private val ctx: Context,
    private val name: String,
    private val ids: List<Long>,
) : () -> Unit {
    override fun invoke() {
        // Name and ids are forwarded unchanged, with no filtering or deduplication here.
        Api.createTemplate(ctx, name, ids)
    }
}
