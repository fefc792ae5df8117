/*
 * Performs the profile update: it reads the current name and bio when run, trims surrounding
 * whitespace from both, and returns the Profile that Api.updateProfile gives back.
 */
package com.example.leonhacker.ui

import androidx.compose.runtime.MutableState

import com.example.leonhacker.data.Api
import com.example.leonhacker.data.Profile

import kotlinx.coroutines.CoroutineScope

internal class ProfileSaveRequest(
    private val ctx: android.content.Context,
    private val name: MutableState<String>,
    private val bio: MutableState<String>,
) : suspend (CoroutineScope) -> Profile {
    override suspend fun invoke(coroutineScope: CoroutineScope): Profile =
        Api.updateProfile(ctx, name.value.trim(), bio.value.trim())
}
