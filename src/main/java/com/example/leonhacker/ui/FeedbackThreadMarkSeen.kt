/*
 * Reports one feedback item as seen through Api, identified only by its id.
 */
package com.example.leonhacker.ui

import android.content.Context
import com.example.leonhacker.data.Api
import com.example.leonhacker.data.FeedbackItem

internal suspend fun feedbackThreadMarkSeen(ctx: Context, item: FeedbackItem) {
    Api.markFeedbackSeen(ctx, item.id)
}
