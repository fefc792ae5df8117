package com.example.leonhacker.ui

import androidx.compose.runtime.MutableState

import com.example.leonhacker.data.Profile

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ProfileSaveClick(
    private val scope: CoroutineScope,
    private val nameDelegate: MutableState<String>,
    private val savingDelegate: MutableState<Boolean>,
    private val noteDelegate: MutableState<String?>,
    private val errDelegate: MutableState<String?>,
    private val ctx: android.content.Context,
    private val bioDelegate: MutableState<String>,
    private val profileDelegate: MutableState<Profile?>,
) : () -> Unit {
    override fun invoke() {
        // Clicks are ignored while the name is blank or a save is running, so repeated taps cannot
        // start overlapping saves.
        if (nameDelegate.value.isNotBlank() && !savingDelegate.value) {
            // The flag is set and old messages are cleared before launching, so stale notes vanish
            // at once.
            savingDelegate.value = true; noteDelegate.value = null; errDelegate.value = null
            scope.launch(
                block = ProfileSaveLaunch(ctx, nameDelegate, bioDelegate, profileDelegate, noteDelegate, errDelegate, savingDelegate)
            )
        }
    }
}
