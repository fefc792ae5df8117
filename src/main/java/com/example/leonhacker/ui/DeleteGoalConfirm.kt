/*
 * Confirms a goal deletion by handing a DeleteGoalClick for the goal to mutate, together with the
 * scope, busy flag, date and all of the screen's state holders. The deletion itself is only the
 * Api.deleteGoal call inside DeleteGoalClick. This class reads and writes no state, so any
 * threading, busy handling, error text or refresh comes from mutate.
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

internal class DeleteGoalConfirm(private val ctx: Context, private val g: Goal, private val scope: CoroutineScope, private val busy: MutableState<Boolean>, private val date: String, private val journal: MutableState<JournalEntry?>, private val mood: MutableState<Int?>, private val body: MutableState<String>, private val obstacles: MutableState<String>, private val insights: MutableState<InsightSummary?>, private val progress: MutableState<Progress?>, private val goals: MutableState<List<Goal>?>, private val templates: MutableState<List<DayTemplate>?>, private val error: MutableState<String?>, private val loading: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        // The holders follow the same order that reload takes in ApplyTemplateClick, with busy
        // inserted after scope and the action placed last.
        mutate(scope, busy, ctx, date, journal, mood, body, obstacles, insights, progress, goals, templates, error, loading, DeleteGoalClick(ctx, g))
    }
}
