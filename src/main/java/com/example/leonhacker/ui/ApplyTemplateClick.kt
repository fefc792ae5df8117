/*
 * Applies one day template to one date in the background and then refreshes the screen's state
 * holders. Invoking it marks busy, launches a coroutine on the given scope, calls
 * Api.applyTemplate, writes a summary notice, calls onChanged and then reload with the same
 * holders it was built with. Any exception becomes the error text, and busy is cleared whether the
 * work succeeds or fails.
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
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class ApplyTemplateClick(private val scope: CoroutineScope, private val busy: MutableState<Boolean>, private val onChanged: () -> Unit, private val ctx: Context, private val t: DayTemplate, private val date: String, private val notice: MutableState<String?>, private val journal: MutableState<JournalEntry?>, private val mood: MutableState<Int?>, private val body: MutableState<String>, private val obstacles: MutableState<String>, private val insights: MutableState<InsightSummary?>, private val progress: MutableState<Progress?>, private val goals: MutableState<List<Goal>?>, private val templates: MutableState<List<DayTemplate>?>, private val error: MutableState<String?>, private val loading: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        busy.value = true
        scope.launch {
            try {
                // The call runs on Dispatchers.IO so the blocking work does not hold the UI
                // thread; its result is taken apart into a skip count and the list of strict items
                // left unchanged.
                val (skipped, keptStrict) = withContext(Dispatchers.IO) { Api.applyTemplate(ctx, t.id, date) }
                // With skipped 2 and keptStrict ["Run"], the notice reads "Skipped 2 habit(s). Left
                // alone (strict): Run"; an empty list adds nothing.
                val keptText = if (keptStrict.isNotEmpty()) " Left alone (strict): " + keptStrict.joinToString(", ") else ""
                notice.value = "Skipped $skipped habit(s).$keptText"
                onChanged()
                reload(scope, ctx, date, journal, mood, body, obstacles, insights, progress, goals, templates, error, loading)
            } catch (e: Exception) {
                // A failure here skips the notice, onChanged and reload; when the exception has no
                // message, its toString is shown instead.
                error.value = e.message ?: e.toString()
            } finally {
                busy.value = false
            }
        }
    }
}
