/*
 * Turns a save click into a single call to saveHabit. The call hands over every form state holder
 * together with the coroutine scope, the context, the onSaved callback and the nullable habitId,
 * which passes through unchanged.
 */
package com.example.leonhacker.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * The class keeps MutableState references rather than their values. Edits made to the form after
 * it is built are therefore visible through the same holders when it is invoked.
 */
internal class OnSaveClick(
    private val scope: CoroutineScope,
    private val nameState: MutableState<String>,
    private val savingState: MutableState<Boolean>,
    private val recTypeState: MutableState<String>,
    private val daysState: MutableState<Set<Int>>,
    private val errorState: MutableState<String?>,
    private val onSaved: () -> Unit,
    private val typeState: MutableState<String>,
    private val targetState: MutableState<String>,
    private val unitState: MutableState<String>,
    private val colorState: MutableState<String>,
    private val categoryIdState: MutableState<Long?>,
    private val flexibilityState: MutableState<String>,
    private val noteState: MutableState<String>,
    private val everyState: MutableState<String>,
    private val cycleOnState: MutableState<String>,
    private val cycleOffState: MutableState<String>,
    private val monthDayState: MutableState<String>,
    private val startOnState: MutableState<String>,
    private val habitId: Long?,
    private val ctx: Context,
) : () -> Unit {
    override fun invoke() {
        // Arguments are passed by position, and many of them share the type MutableState<String>.
        // Swapping two of them still compiles but sends one field's text in another's place, so
        // this order must match saveHabit's parameter list.
        saveHabit(
            scope,
            nameState,
            savingState,
            recTypeState,
            daysState,
            errorState,
            onSaved,
            typeState,
            targetState,
            unitState,
            colorState,
            categoryIdState,
            flexibilityState,
            noteState,
            everyState,
            cycleOnState,
            cycleOffState,
            monthDayState,
            startOnState,
            habitId,
            ctx,
        )
    }
}
