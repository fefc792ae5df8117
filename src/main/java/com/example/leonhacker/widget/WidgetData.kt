/*
 * Caches today's snapshot in a private SharedPreferences file so the widget can draw without a
 * network call. store flattens the habit list into a JSON array string and saves the summary
 * numbers as separate keys. habits parses that string back into WHabit rows. The refreshing flag
 * that drives the spinner lives in the same file. Every getter falls back to a default (0, an
 * empty list, "Today" or "") when nothing has been stored.
 */
package com.example.leonhacker.widget

import android.content.Context
import com.example.leonhacker.data.Today
import org.json.JSONArray
import org.json.JSONObject

/**
 * Tiny read cache for the widget, filled via [TodayWidgetProvider.syncFromApp]
 * and the widget's own refresh.
 */
object WidgetData {
    private fun prefs(ctx: Context) =
        ctx.getSharedPreferences("leon_widget", Context.MODE_PRIVATE)

    /**
     * Each call overwrites the whole snapshot. apply writes to disk asynchronously, but the
     * getters see the new values at once.
     */
    fun store(ctx: Context, today: Today) {
        val arr = JSONArray()
        today.habits.forEach {
            arr.put(
                JSONObject()
                    .put("id", it.id)
                    .put("name", it.name)
                    .put("type", it.type)
                    .put("done", it.done)
                    .put("color", it.color)
                    .put("streak", it.streak)
                    .put("value", it.value)
                    .put("target", it.target ?: JSONObject.NULL)
                    .put("minutes", it.minutes)
                    .put("unit", it.unit ?: "")
                    .put("fraction", it.fraction)
            )
        }
        prefs(ctx).edit()
            .putString("json", arr.toString())
            .putInt("pct", today.percent)
            .putInt("done", today.done)
            .putInt("due", today.due)
            .putString("label", today.dateLabel)
            .putString("date", today.date)
            .apply()
    }

    fun habits(ctx: Context): List<WHabit> {
        // A missing or never-written entry reads as "[]", which gives an empty list.
        val arr = JSONArray(prefs(ctx).getString("json", "[]") ?: "[]")
        return (0 until arr.length()).map { i ->
            val o = arr.getJSONObject(i)
            WHabit(
                o.getLong("id"), o.getString("name"), o.getString("type"),
                o.getBoolean("done"), o.optString("color", "#22d3ee"), o.optInt("streak"),
                o.optDouble("value", 0.0),
                if (o.isNull("target")) null else o.optDouble("target"),
                o.optInt("minutes"), o.optString("unit", ""), o.optDouble("fraction", 0.0),
            )
        }
    }

    fun setRefreshing(ctx: Context, on: Boolean) =
        prefs(ctx).edit().putBoolean("refreshing", on).apply()

    fun refreshing(ctx: Context): Boolean = prefs(ctx).getBoolean("refreshing", false)

    fun pct(ctx: Context) = prefs(ctx).getInt("pct", 0)
    fun done(ctx: Context) = prefs(ctx).getInt("done", 0)
    fun due(ctx: Context) = prefs(ctx).getInt("due", 0)
    fun label(ctx: Context) = prefs(ctx).getString("label", "Today") ?: "Today"
    /**
     * This returns "" when no snapshot exists, and onReceive turns that into null before passing
     * it to TimerService.
     */
    fun date(ctx: Context) = prefs(ctx).getString("date", "") ?: ""
}
