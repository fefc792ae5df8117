/*
 * Fetches the feedback list for the feedback screen by passing straight through to
 * Api.feedbackList.
 */
package com.example.leonhacker.ui

import android.content.Context
import com.example.leonhacker.data.Api
import com.example.leonhacker.data.FeedbackItem

internal suspend fun feedbackScreenLoad(ctx: Context): List<FeedbackItem> = Api.feedbackList(ctx)
