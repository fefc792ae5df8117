/*
 * Keeps a home-screen summary card in sync with the account's habit stats. Drawing is kept apart
 * from fetching. render builds each instance only from values cached in the "leon_widget"
 * preferences. refresh fetches on a background thread, rewrites that cache, then redraws every
 * placed instance. System updates and the card's own refresh button both end in refresh; the
 * button reaches it through an ACTION_REFRESH broadcast sent back to this provider. The six id
 * lists are parallel and indexed by row, so row i's medal, rank, name, streak and rate views all
 * sit at index i.
 */
package com.example.leonhacker.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.view.View
import android.widget.RemoteViews

import com.example.leonhacker.R
import com.example.leonhacker.data.Api

import org.json.JSONArray
import org.json.JSONObject

/** The "Summary" widget — rankings-style card: best streak, top habits, a refresh button. */
class SummaryWidgetProvider : AppWidgetProvider() {

    /**
     * Draws the cached values first so the card fills at once, then starts a fetch that redraws
     * again when it finishes.
     */
    override fun onUpdate(context: Context, mgr: AppWidgetManager, ids: IntArray) {
        for (id in ids) render(context, mgr, id)
        refresh(context)
    }

    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        // The base class dispatches the standard widget broadcasts; only the refresh button's
        // custom action is handled here.
        if (intent.action == ACTION_REFRESH) refresh(context)
    }

    companion object {
        const val ACTION_REFRESH = "com.example.leonhacker.SUMMARY_REFRESH"
        private val ROWS = listOf(R.id.s_row1, R.id.s_row2, R.id.s_row3, R.id.s_row4, R.id.s_row5, R.id.s_row6)
        private val MEDAL_IMG = listOf(R.id.s_medal1, R.id.s_medal2, R.id.s_medal3, R.id.s_medal4, R.id.s_medal5, R.id.s_medal6)
        private val RANKS = listOf(R.id.s_rank1, R.id.s_rank2, R.id.s_rank3, R.id.s_rank4, R.id.s_rank5, R.id.s_rank6)
        private val NAMES = listOf(R.id.s_name1, R.id.s_name2, R.id.s_name3, R.id.s_name4, R.id.s_name5, R.id.s_name6)
        private val STREAKS = listOf(R.id.s_streak1, R.id.s_streak2, R.id.s_streak3, R.id.s_streak4, R.id.s_streak5, R.id.s_streak6)
        private val RATES = listOf(R.id.s_rate1, R.id.s_rate2, R.id.s_rate3, R.id.s_rate4, R.id.s_rate5, R.id.s_rate6)
        /**
         * Only three medals exist, so render reads this list only for rows 0 to 2.
         */
        private val MEDAL_RES = listOf(R.drawable.medal_gold, R.drawable.medal_silver, R.drawable.medal_bronze)

        fun refresh(ctx: Context) {
            Thread {
                if (Api.isLoggedIn(ctx)) {
                    // Any failure in the fetch or in building the JSON leaves the previous cache
                    // as it was, and the redraw below still runs with those old values.
                    runCatching {
                        val s = Api.summary(ctx)
                        val arr = JSONArray()
                        // At most one habit per row is kept, ordered by streak. For example,
                        // streaks 9, 4, 12 are stored as 12, 9, 4.
                        s.habits.sortedByDescending { it.streak }.take(ROWS.size).forEach { h ->
                            arr.put(JSONObject().put("name", h.name).put("streak", h.streak).put("rate", h.rate))
                        }
                        prefs(ctx).edit().putInt("s_best", s.bestStreak).putString("s_habits", arr.toString()).apply()
                    }
                }
                // Runs whether or not the user is signed in. A sign-out therefore shows on the
                // next refresh, because render hides the rows even though the cache is kept.
                val mgr = AppWidgetManager.getInstance(ctx)
                mgr.getAppWidgetIds(ComponentName(ctx, SummaryWidgetProvider::class.java))
                    .forEach { render(ctx, mgr, it) }
            }.start()
        }

        fun render(ctx: Context, mgr: AppWidgetManager, id: Int) {
            val v = RemoteViews(ctx.packageName, R.layout.widget_summary)
            val signedIn = Api.isLoggedIn(ctx)
            fun show(view: Int, on: Boolean) = v.setViewVisibility(view, if (on) View.VISIBLE else View.GONE)

            // Signed-out users see a dash instead of a cached number. Signed-in users with nothing
            // cached yet see 0.
            v.setTextViewText(R.id.s_best, if (signedIn) prefs(ctx).getInt("s_best", 0).toString() else "—")

            // Missing or unparseable cached JSON falls back to an empty array, which hides every
            // row and shows the empty message.
            val habits = runCatching {
                JSONArray(prefs(ctx).getString("s_habits", "[]"))
            }.getOrDefault(JSONArray())
            for (i in ROWS.indices) {
                // Example: with four cached habits, rows 1 to 3 get medals, row 4 shows the text
                // "4", and rows 5 and 6 are hidden.
                val has = signedIn && i < habits.length()
                show(ROWS[i], has)
                if (!has) continue
                val obj = habits.getJSONObject(i)
                // Top three show a gold/silver/bronze medal; the rest show their number.
                show(MEDAL_IMG[i], i < 3)
                show(RANKS[i], i >= 3)
                if (i < 3) v.setImageViewResource(MEDAL_IMG[i], MEDAL_RES[i])
                else v.setTextViewText(RANKS[i], (i + 1).toString())
                v.setTextViewText(NAMES[i], obj.optString("name"))
                v.setTextViewText(STREAKS[i], obj.optInt("streak").toString())
                v.setTextViewText(RATES[i], "${obj.optInt("rate")}%")
            }
            // Shown both when signed out and when signed in with nothing cached; the next line
            // picks which of the two messages appears.
            show(R.id.s_empty, !signedIn || habits.length() == 0)
            v.setTextViewText(R.id.s_empty, if (signedIn) "No habits yet." else "Open app to sign in")

            val refreshIntent = Intent(ctx, SummaryWidgetProvider::class.java).setAction(ACTION_REFRESH)
            // Offsetting the request code by the widget id gives each instance its own broadcast.
            // FLAG_UPDATE_CURRENT refreshes the extras of a matching existing intent.
            v.setOnClickPendingIntent(
                R.id.s_refresh,
                PendingIntent.getBroadcast(ctx, id + 300, refreshIntent, flag()),
            )
            // If the package has no launch intent, tapping the card body does nothing.
            ctx.packageManager.getLaunchIntentForPackage(ctx.packageName)?.let {
                v.setOnClickPendingIntent(
                    R.id.s_root,
                    PendingIntent.getActivity(ctx, id + 400, it, flag()),
                )
            }
            // Replaces this instance's whole view with the freshly built one.
            mgr.updateAppWidget(id, v)
        }

        private fun prefs(ctx: Context): SharedPreferences =
            ctx.getSharedPreferences("leon_widget", Context.MODE_PRIVATE)

        private fun flag() =
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    }
}
