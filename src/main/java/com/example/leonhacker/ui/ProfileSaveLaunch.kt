package com.example.leonhacker.ui

import com.example.leonhacker.data.Profile

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ProfileSaveLaunch(
    private val ctx: android.content.Context,
    private val nameDelegate: androidx.compose.runtime.MutableState<String>,
    private val bioDelegate: androidx.compose.runtime.MutableState<String>,
    private val profileDelegate: androidx.compose.runtime.MutableState<Profile?>,
    private val noteDelegate: androidx.compose.runtime.MutableState<String?>,
    private val errDelegate: androidx.compose.runtime.MutableState<String?>,
    private val savingDelegate: androidx.compose.runtime.MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        try {
            // Only the update call runs on the IO dispatcher; the state writes after it happen
            // back on the launching scope.
            val saved = withContext(Dispatchers.IO, ProfileSaveRequest(ctx, nameDelegate, bioDelegate))
            profileDelegate.value = saved
            noteDelegate.value = "Saved."
        } catch (e: Exception) {
            // Falls back to a fixed text when the exception has no message.
            errDelegate.value = e.message ?: "Save failed"
        } finally { savingDelegate.value = false }
    }
}
