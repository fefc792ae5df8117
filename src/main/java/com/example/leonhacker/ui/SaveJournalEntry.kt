/*
 * Saves the day's mood, body and obstacles text through the API off the main thread, then marks
 * the journal as saved, clears any error and asks reload to refresh every day state. Any failure
 * becomes an error message, and the busy flag is cleared on every path so the caller's busy state
 * never stays on.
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

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Saves the journal entry then reloads; any error goes to the error state, and busy is cleared at the end. */
internal suspend fun saveJournalEntry(
    ctx: Context,
    date: String,
    moodState: MutableState<Int?>,
    bodyState: MutableState<String>,
    obstaclesState: MutableState<String>,
    journalStatusState: MutableState<String?>,
    errorState: MutableState<String?>,
    scope: CoroutineScope,
    journalState: MutableState<JournalEntry?>,
    insightsState: MutableState<InsightSummary?>,
    progressState: MutableState<Progress?>,
    goalsState: MutableState<List<Goal>?>,
    templatesState: MutableState<List<DayTemplate>?>,
    loadingState: MutableState<Boolean>,
    busyState: MutableState<Boolean>
) {
    try {
        // Only the network save runs on the IO dispatcher, and the state writes after it resume on
        // the caller's context.
        withContext(Dispatchers.IO) {
            Api.saveJournal(ctx, date, getMood(moodState), getBody(bodyState), getObstacles(obstaclesState))
        }
        setJournalStatus(journalStatusState, "Saved")
        setError(errorState, null)
        reload(scope, ctx, date, journalState, moodState, bodyState, obstaclesState, insightsState, progressState, goalsState, templatesState, errorState, loadingState)
    } catch (e: Exception) {
        // Falls back to the exception's toString when it has no message, so this step never sets
        // the error state to null.
        setError(errorState, e.message ?: e.toString())
    } finally {
        setBusy(busyState, false)
    }
}
