/*
 * Hands a Today result to TodayWidgetProvider.syncFromApp, with the same body as
 * syncTodayWidgetFromAct.
 */
package com.example.leonhacker

import android.content.Context
import com.example.leonhacker.data.Today
import com.example.leonhacker.widget.TodayWidgetProvider

internal suspend fun syncTodayWidgetFromReload(context: Context, today: Today) {
    TodayWidgetProvider.syncFromApp(context, today)
}
