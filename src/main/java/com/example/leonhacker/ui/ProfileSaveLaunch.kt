/*
 * Runs one profile save: the request runs on the IO dispatcher, the returned profile replaces the
 * shared one, and a "Saved." note is set. Any exception's message, or "Save failed", goes into the
 * error state.
 */
package com.example.leonhacker.ui

import com.example.leonhacker.data.Profile

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ProfileSaveLaunch(
    private val ctx: android.content.Context,
    private val name: androidx.compose.runtime.MutableState<String>,
    private val bio: androidx.compose.runtime.MutableState<String>,
    private val profile: androidx.compose.runtime.MutableState<Profile?>,
    private val note: androidx.compose.runtime.MutableState<String?>,
    private val err: androidx.compose.runtime.MutableState<String?>,
    private val saving: androidx.compose.runtime.MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        // The finally block clears saving after both success and failure, which re-enables the
        // button.
        try {
            val saved = withContext(Dispatchers.IO, ProfileSaveRequest(ctx, name, bio))
            profile.value = saved
            note.value = "Saved."
        } catch (e: Exception) {
            // An exception's message may be null, so a fixed fallback text is used.
            err.value = e.message ?: "Save failed"
        } finally { saving.value = false }
    }
}
