/*
 * Handles a save press by checking the input, marking a save as in progress and launching the save
 * coroutine in the given scope.
 */
package com.example.leonhacker.ui

import androidx.compose.runtime.MutableState

import com.example.leonhacker.data.Profile

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ProfileSaveClick(
    private val scope: CoroutineScope,
    private val name: MutableState<String>,
    private val saving: MutableState<Boolean>,
    private val note: MutableState<String?>,
    private val err: MutableState<String?>,
    private val ctx: android.content.Context,
    private val bio: MutableState<String>,
    private val profile: MutableState<Profile?>,
) : () -> Unit {
    override fun invoke() {
        // Blank names are ignored, and the saving check stops a second launch while one is
        // running.
        if (name.value.isNotBlank() && !saving.value) {
            // Clearing the old note and error first means only the new outcome shows.
            saving.value = true; note.value = null; err.value = null
            scope.launch(
                block = ProfileSaveLaunch(ctx, name, bio, profile, note, err, saving)
            )
        }
    }
}
