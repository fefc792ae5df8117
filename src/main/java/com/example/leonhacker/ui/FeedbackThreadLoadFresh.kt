/*
 * Reloads the feedback list for a thread view, returning Api.feedbackList's result unchanged.
 */
package com.example.leonhacker.ui

import android.content.Context
import com.example.leonhacker.data.Api
import com.example.leonhacker.data.FeedbackItem

internal suspend fun feedbackThreadLoadFresh(ctx: Context): List<FeedbackItem> =
    Api.feedbackList(ctx)
