/*
 * Starts saving the journal entry for one date. Invoking it clears the previous journal status,
 * sets busy and launches a SaveJournalCoroutine on the given scope. That coroutine receives the
 * edited mood, body and obstacles along with the other screen state holders and busy. This class
 * never clears busy or sets a status itself.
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
import kotlinx.coroutines.launch

internal class SaveJournalClick(
    private val scope: CoroutineScope,
    private val journalStatus: MutableState<String?>,
    private val busy: MutableState<Boolean>,
    private val ctx: Context,
    private val date: String,
    private val mood: MutableState<Int?>,
    private val body: MutableState<String>,
    private val obstacles: MutableState<String>,
    private val error: MutableState<String?>,
    private val journal: MutableState<JournalEntry?>,
    private val insights: MutableState<InsightSummary?>,
    private val progress: MutableState<Progress?>,
    private val goals: MutableState<List<Goal>?>,
    private val templates: MutableState<List<DayTemplate>?>,
    private val loading: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Cleared first so an earlier status is not shown while the new save is running.
        journalStatus.value = null
        busy.value = true
        scope.launch(block = SaveJournalCoroutine(ctx, date, mood, body, obstacles, journalStatus, error, scope, journal, insights, progress, goals, templates, loading, busy))
    }
}
