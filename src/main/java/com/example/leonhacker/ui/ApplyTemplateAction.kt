/*
 * Adapts the apply-template click into a no-argument callback. It captures the context, the
 * template, the coroutine scope and every state holder of the screen at construction. On each
 * invocation it passes them unchanged to mutate, together with a new ApplyTemplate built from the
 * context and template.
 */
package com.example.leonhacker.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.example.leonhacker.data.DayTemplate
import com.example.leonhacker.data.Goal
import com.example.leonhacker.data.InsightSummary
import com.example.leonhacker.data.JournalEntry
import com.example.leonhacker.data.Progress
import kotlinx.coroutines.CoroutineScope

// Click handler that applies a day template through the screen's mutate path.
internal class ApplyTemplateAction(
    private val ctx: Context,
    private val t: DayTemplate,
    private val scope: CoroutineScope,
    private val busyState: MutableState<Boolean>,
    private val date: String,
    private val journalState: MutableState<JournalEntry?>,
    private val moodState: MutableState<Int?>,
    private val bodyState: MutableState<String>,
    private val obstaclesState: MutableState<String>,
    private val insightsState: MutableState<InsightSummary?>,
    private val progressState: MutableState<Progress?>,
    private val goalsState: MutableState<List<Goal>?>,
    private val templatesState: MutableState<List<DayTemplate>?>,
    private val errorState: MutableState<String?>,
    private val loadingState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Arguments are positional and several share a type (busy and loading are both Boolean
        // states, body and obstacles are both String states), so swapping a pair would still
        // compile.
        mutate(
            scope, busyState, ctx, date, journalState, moodState,
            bodyState, obstaclesState, insightsState, progressState,
            goalsState, templatesState, errorState, loadingState,
            ApplyTemplate(ctx, t),
        )
    }
}
