/*
 * Passes a Today result, unchanged, to TodayWidgetProvider.syncFromApp as its only step.
 */
package com.example.leonhacker

import android.content.Context
import com.example.leonhacker.data.Today
import com.example.leonhacker.widget.TodayWidgetProvider

internal suspend fun syncTodayWidgetFromAct(context: Context, today: Today) {
    TodayWidgetProvider.syncFromApp(context, today)
}
