package com.example.leonhacker

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun logoutOnIo(
    onLogout: () -> Unit,
    ctx: Context
) {
    withContext(Dispatchers.IO) { logoutRequest(ctx) }
    onLogout()
}
