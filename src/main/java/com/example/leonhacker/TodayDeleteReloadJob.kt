/*
 * Deletes a habit on the IO dispatcher, then reloads today's data for the given date through
 * reloadToday and calls onChanged.
 */
package com.example.leonhacker

import android.content.Context
import androidx.compose.runtime.MutableState
import com.example.leonhacker.data.Api
import com.example.leonhacker.data.Habit
import com.example.leonhacker.data.Today
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class TodayDeleteReloadJob(
    private val onChanged: () -> Unit,
    private val context: Context,
    private val target: Habit,
    private val scope: CoroutineScope,
    private val onLogout: () -> Unit,
    private val syncing: MutableState<Boolean>,
    private val date: String,
    private val today: MutableState<Today?>,
    private val error: MutableState<String?>,
    private val loading: MutableState<Boolean>,
) {
    suspend operator fun invoke() {
        try {
            withContext(Dispatchers.IO) { Api.deleteHabit(context, target.id) }
            scope.reloadToday(context, onLogout, syncing, date, today, error, loading)
            onChanged()
        } catch (e: Exception) {
            error.value = e.message
        }
    }
}
