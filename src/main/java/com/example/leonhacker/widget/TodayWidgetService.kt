package com.example.leonhacker.widget

import android.content.Intent
import android.widget.RemoteViewsService

/** Hands each Today widget's list its [TodayWidgetFactory]. */
class TodayWidgetService : RemoteViewsService() {
    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory = TodayWidgetFactory(applicationContext)
}
