/*
 * Drives a home-screen widget that shows today's completion percentage, the done and due counts,
 * and a scrollable habit list, mostly read from the WidgetData preference cache. onUpdate draws
 * each instance and starts a backend pull. Row clicks arrive as ACTION_TICK broadcasts and either
 * start or stop TimerService or log an action through Api, while the refresh button sends
 * ACTION_REFRESH. Network work goes through busy, which sets a shared refreshing flag, re-renders
 * every instance so the spinner shows, runs the work on a new thread, then clears the flag and
 * re-renders in a finally block. The app can also push a snapshot through syncFromApp, which skips
 * the spinner.
 */
package com.example.leonhacker.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Build
import android.view.View
import android.widget.RemoteViews
import com.example.leonhacker.R
import com.example.leonhacker.data.Api
import com.example.leonhacker.data.Today
import com.example.leonhacker.timer.TimerService

class TodayWidgetProvider : AppWidgetProvider() {

    override fun onUpdate(context: Context, mgr: AppWidgetManager, ids: IntArray) {
        ids.forEach { render(context, mgr, it) }
        refresh(context)   // single pull marks every instance refreshing → one circle
    }

    override fun onReceive(context: Context, intent: Intent) {
        // The base class must still see the standard widget broadcasts, since that is how onUpdate
        // gets called.
        super.onReceive(context, intent)
        when (intent.action) {
            ACTION_TICK -> {                      // PendingIntentTemplate fill-in
                val id = intent.getLongExtra("id", -1)
                // A missing id reads as -1, so any id of zero or below is treated as no row and
                // the broadcast is dropped.
                if (id <= 0) return
                // A fill-in without an action means "toggle". Any action other than the two timer
                // ones goes to tick, where a negative value becomes null and seconds of zero or
                // less become null.
                when (val act = intent.getStringExtra("action") ?: "toggle") {
                    // Timer rows start/stop the on-device stopwatch.
                    "timer_start" -> TimerService.start(
                        context, id,
                        intent.getStringExtra("name") ?: "",
                        WidgetData.date(context).takeIf { it.isNotEmpty() })
                    "timer_stop" -> TimerService.stop(context)
                    else -> tick(
                        context, id, act,
                        intent.getDoubleExtra("value", -1.0).takeIf { it >= 0 },
                        intent.getIntExtra("seconds", 0).takeIf { it > 0 },
                    )
                }
            }
            ACTION_REFRESH -> refresh(context)
        }
    }

    companion object {
        /**
         * render sets these actions on its intents, and onReceive matches on them.
         */
        const val ACTION_TICK = "com.example.leonhacker.WIDGET_TICK"
        const val ACTION_REFRESH = "com.example.leonhacker.WIDGET_REFRESH"

        /** Mutable when asked for (FLAG_MUTABLE on 31+, no flag before it); immutable otherwise. */
        private fun flag(mutable: Boolean) =
            (if (!mutable) PendingIntent.FLAG_IMMUTABLE
            else if (Build.VERSION.SDK_INT >= 31) PendingIntent.FLAG_MUTABLE
            else 0) or PendingIntent.FLAG_UPDATE_CURRENT

        // Tier background per completion %, so the widget itself tells you
        // where you stand.
        private fun tierBg(p: Int): Int = when {
            // The thresholds are the same ones pctColor uses, so the background, text and bar
            // agree. For example, 69 falls to the 40 branch and gets widget_bg_y.
            p >= 100 -> R.drawable.widget_bg_g
            p >= 70 -> R.drawable.widget_bg_c
            p >= 40 -> R.drawable.widget_bg_y
            p >= 1 -> R.drawable.widget_bg_o
            else -> R.drawable.widget_bg_r
        }

        fun render(ctx: Context, mgr: AppWidgetManager, id: Int) {
            val v = RemoteViews(ctx.packageName, R.layout.widget_today)
            val loggedIn = Api.isLoggedIn(ctx)
            val pending = Api.pendingCount(ctx)
            val pct = WidgetData.pct(ctx)
            val accent = pctColor(pct)

            // A logged-out widget gets the neutral background and a dash instead of a stale
            // percentage.
            val bgRes = if (loggedIn) tierBg(pct) else R.drawable.widget_bg
            v.setInt(R.id.w_root, "setBackgroundResource", bgRes)
            v.setTextViewText(R.id.w_pct, if (loggedIn) "$pct%" else "—")
            if (loggedIn) v.setTextColor(R.id.w_pct, accent)
            // For example, done 3, due 5 and 2 pending offline taps give "3/5 done  ⏳2".
            v.setTextViewText(
                R.id.w_sub,
                if (!loggedIn) "Open app to sign in"
                else "${WidgetData.done(ctx)}/${WidgetData.due(ctx)} done" +
                    if (pending > 0) "  ⏳$pending" else ""
            )
            if (loggedIn) v.setTextColor(R.id.w_sub, accent)
            v.setProgressBar(R.id.w_bar, 100, pct, false)
            // setColorStateList on RemoteViews needs API 31, so older devices keep the bar's
            // default tint.
            if (loggedIn && Build.VERSION.SDK_INT >= 31) {
                v.setColorStateList(R.id.w_bar, "setProgressTintList", ColorStateList.valueOf(accent))
            }
            // Spinner while syncing, refresh button otherwise.
            val busy = WidgetData.refreshing(ctx)
            v.setViewVisibility(R.id.w_spin, if (busy) View.VISIBLE else View.GONE)
            v.setViewVisibility(R.id.w_refresh, if (busy) View.GONE else View.VISIBLE)

            // Scrollable list of remote views (one factory per instance).
            val svc = Intent(ctx, TodayWidgetService::class.java).apply {
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
                // Intent.filterEquals ignores extras, so encoding the intent into its data URI
                // keeps each instance's service intent distinct and gives each instance its own
                // factory.
                data = Uri.parse(toUri(Intent.URI_INTENT_SCHEME))
            }
            v.setRemoteAdapter(R.id.w_list, svc)
            v.setEmptyView(R.id.w_list, R.id.w_empty)

            // Row clicks fill this template in; the PendingIntent must be
            // mutable for the fill-in to apply.
            val tmpl = Intent(ctx, TodayWidgetProvider::class.java).setAction(ACTION_TICK)
            // The request codes id, id + 100 and id + 200 keep this instance's three
            // PendingIntents apart, so FLAG_UPDATE_CURRENT does not overwrite one with another.
            v.setPendingIntentTemplate(R.id.w_list, PendingIntent.getBroadcast(ctx, id, tmpl, flag(true)))
            v.setOnClickPendingIntent(
                R.id.w_refresh,
                PendingIntent.getBroadcast(
                    ctx, id + 100,
                    Intent(ctx, TodayWidgetProvider::class.java).setAction(ACTION_REFRESH),
                    flag(false),
                )
            )
            // If the package has no launch intent, the header simply gets no click action.
            ctx.packageManager.getLaunchIntentForPackage(ctx.packageName)?.let { open ->
                v.setOnClickPendingIntent(R.id.w_header, PendingIntent.getActivity(ctx, id + 200, open, flag(false)))
            }

            mgr.updateAppWidget(id, v)
        }

        /**
         * This redraws from the cache without fetching anything.
         */
        fun refreshUi(ctx: Context) = renderAll(ctx)

        /** Re-render every instance and reload its list. */
        private fun renderAll(ctx: Context) {
            val mgr = AppWidgetManager.getInstance(ctx)
            val ids = mgr.getAppWidgetIds(ComponentName(ctx, TodayWidgetProvider::class.java))
            for (id in ids) {
                render(ctx, mgr, id)
                // render only rebinds the adapter, so this call is what makes the list factory
                // reload its rows from the cache.
                mgr.notifyAppWidgetViewDataChanged(id, R.id.w_list)
            }
        }

        /** Pull the freshest snapshot from the backend. */
        fun refresh(ctx: Context) {
            busy(ctx) {
                // When logged out, the block returns early, and busy's finally still clears the
                // flag.
                if (!Api.isLoggedIn(ctx)) return@busy
                // Queued taps are flushed before the fetch so the new snapshot includes them. Each
                // step is caught on its own, so a failed flush does not stop the fetch.
                runCatching { Api.flush(ctx) }   // deliver offline taps first
                runCatching { WidgetData.store(ctx, Api.today(ctx)) }
            }
        }

        /** The app pushes its already-fetched Today snapshot here. */
        fun syncFromApp(ctx: Context, today: Today) {
            // This runs on the caller's thread and never touches the refreshing flag.
            WidgetData.store(ctx, today)
            renderAll(ctx)
        }

        /** Log an action on a habit. */
        private fun tick(ctx: Context, id: Long, action: String, value: Double?, seconds: Int?) {
            busy(ctx) {
                // The log response becomes the new snapshot. If it fails, the previous cache stays
                // and only the spinner is cleared.
                runCatching { WidgetData.store(ctx, Api.log(ctx, id, action, value, seconds)) }
            }
        }

        private fun busy(ctx: Context, block: () -> Unit) {
            // The flag is set and rendered on the calling thread before the worker starts, so the
            // spinner appears at once.
            WidgetData.setRefreshing(ctx, true)
            renderAll(ctx)
            bg {
                try {
                    block()
                } finally {
                    // Running in finally clears the spinner even if block throws.
                    WidgetData.setRefreshing(ctx, false)
                    renderAll(ctx)
                }
            }
        }

        private fun bg(block: () -> Unit) {
            // Each call starts a new plain thread rather than using a pool.
            Thread { block() }.start()
        }

        /**
         * Completion palette:
         * 100 green · 70 cyan · 40 yellow · 1 orange · 0 red.
         */
        private fun pctColor(p: Int): Int = when {
            p >= 100 -> 0xFF34D399.toInt()   // green — complete
            p >= 70 -> 0xFF22D3EE.toInt()   // cyan — solid
            p >= 40 -> 0xFFEAB308.toInt()   // yellow — halfway
            p >= 1 -> 0xFFFB923C.toInt()   // orange — started
            else -> 0xFFF87171.toInt()   // red — nothing yet
        }
    }
}
