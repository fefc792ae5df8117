package com.example.leonhacker

import android.content.Context
import com.example.leonhacker.data.Api

internal suspend fun feedbackUnreadCount(ctx: Context): Int {
    return Api.feedbackUnread(ctx).count
}
