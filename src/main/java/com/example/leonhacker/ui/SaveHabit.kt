/*
 * Turns the habit dialog's form state into a NewHabit and sends it to Api off the main thread.
 * saveHabit validates, raises the shared saving flag, builds the record in a launched coroutine
 * and runs habitSaveRequest on the IO dispatcher, which creates when habitId is null and updates
 * otherwise. Success calls onSaved; failures set error, and saving is reset either way.
 */
package com.example.leonhacker.ui

import android.content.Context
import androidx.compose.runtime.MutableState

import com.example.leonhacker.data.Api
import com.example.leonhacker.data.NewHabit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Creates the habit when it has no id yet, otherwise updates the existing one.
internal fun habitSaveRequest(habitId: Long?, ctx: Context, habit: NewHabit): suspend CoroutineScope.() -> Unit = {
    if (habitId == null) {
        // This block runs only when launched; habitId and habit are fixed when habitSaveRequest
        // is called.
        Api.createHabit(ctx, habit)
    } else {
        Api.updateHabit(ctx, habitId, habit)
    }
}

/** The dialog's Save: checks the form, then creates or updates the habit off the main thread. */
internal fun saveHabit(
    scope: CoroutineScope,
    name: MutableState<String>,
    saving: MutableState<Boolean>,
    recType: MutableState<String>,
    days: MutableState<Set<Int>>,
    error: MutableState<String?>,
    onSaved: () -> Unit,
    type: MutableState<String>,
    target: MutableState<String>,
    unit: MutableState<String>,
    color: MutableState<String>,
    categoryId: MutableState<Long?>,
    flexibility: MutableState<String>,
    note: MutableState<String>,
    every: MutableState<String>,
    cycleOn: MutableState<String>,
    cycleOff: MutableState<String>,
    monthDay: MutableState<String>,
    startOn: MutableState<String>,
    habitId: Long?,
    context: Context,
) {
    // A blank name or a save already in flight makes this a no-op, so repeated taps launch no
    // second request.
    if (name.value.isBlank() || saving.value) return
    // Only weekly recurrence needs weekdays; an empty set there is reported instead of saved.
    if (recType.value == "weekly" && days.value.isEmpty()) {
        error.value = "Pick at least one weekday."
        return
    }
    // Set before launching so the spinner shows and further calls return early until finally
    // clears it.
    saving.value = true
    error.value = null

    scope.launch {
        try {
            // Fields unused by the chosen type or recurrence become null or an empty day list;
            // unparsable numbers fall back, e.g. cycle on "" and off "x" give 2 and 1, while an
            // unparsable target stays null.
            val habit = NewHabit(
                name = name.value.trim(),
                type = type.value,
                target = if (type.value == "boolean") null else target.value.toDoubleOrNull(),
                unit = if (type.value == "boolean" || type.value == "duration") null
                    else unit.value.trim(),
                color = color.value,
                categoryId = categoryId.value,
                flexibility = flexibility.value,
                note = note.value.trim(),
                recType = recType.value,
                recDays = if (recType.value == "weekly") days.value.sorted() else emptyList(),
                recEvery = if (recType.value == "interval") every.value.toIntOrNull() ?: 2 else null,
                recOn = if (recType.value == "cycle") cycleOn.value.toIntOrNull() ?: 2 else null,
                recOff = if (recType.value == "cycle") cycleOff.value.toIntOrNull() ?: 1 else null,
                recDay = if (recType.value == "monthly_jalali") monthDay.value.toIntOrNull() ?: 1
                    else null,
                activeFrom = startOn.value.takeIf { it.isNotBlank() },
            )
            // Runs on the IO dispatcher; the same habitId passed to the dialog goes to
            // habitSaveRequest.
            withContext(Dispatchers.IO, habitSaveRequest(habitId, context, habit))
            onSaved()
        } catch (e: Exception) {
            // A message-less exception gets a generic text.
            error.value = e.message ?: "Could not save the habit"
        } finally {
            saving.value = false
        }
    }
}
