/*
 * Loads the journal entry for one date, plus insights, progress, goals and templates, one call
 * after another in the calling coroutine's context. It then switches to the main dispatcher to
 * write the results into the screen's Compose state holders. The journal entry feeds four of those
 * states: the entry itself and its mood, body and obstacles fields.
 */
package com.example.leonhacker.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.example.leonhacker.data.Api
import com.example.leonhacker.data.DayTemplate
import com.example.leonhacker.data.Goal
import com.example.leonhacker.data.InsightSummary
import com.example.leonhacker.data.JournalEntry
import com.example.leonhacker.data.Progress
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Fetches every panel, then publishes the results on the main thread.
internal suspend fun reloadMoreScreen(
    ctx: Context,
    date: String,
    journalState: MutableState<JournalEntry?>,
    moodState: MutableState<Int?>,
    bodyState: MutableState<String>,
    obstaclesState: MutableState<String>,
    insightsState: MutableState<InsightSummary?>,
    progressState: MutableState<Progress?>,
    goalsState: MutableState<List<Goal>?>,
    templatesState: MutableState<List<DayTemplate>?>,
) {
    val j = Api.journal(ctx, date)
    val ins = Api.insights(ctx)
    val pr = Api.progress(ctx)
    val g = Api.goals(ctx)
    val t = Api.templates(ctx)
    // All fetches finish before any state is written, so a failing call propagates out and leaves
    // every state unchanged.
    withContext(Dispatchers.Main) {
        setJournal(journalState, j)
        setMood(moodState, j.mood)
        // A null body or obstacles value becomes an empty string because these text states hold
        // non-null Strings.
        setBody(bodyState, j.body ?: "")
        setObstacles(obstaclesState, j.obstacles ?: "")
        setInsights(insightsState, ins)
        setProgress(progressState, pr)
        setGoals(goalsState, g)
        setTemplates(templatesState, t)
    }
}
