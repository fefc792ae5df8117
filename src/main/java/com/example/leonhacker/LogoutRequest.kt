package com.example.leonhacker

import android.content.Context
import com.example.leonhacker.data.Api

internal suspend fun logoutRequest(ctx: Context) {
    Api.logout(ctx)
}
