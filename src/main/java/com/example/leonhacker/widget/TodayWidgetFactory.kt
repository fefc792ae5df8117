/*
 * Builds the rows of a home-screen collection widget that lists today's habits. onDataSetChanged
 * copies the habit list, pending ids and current timer state into fields. getViewAt then draws
 * each row only from those copies, so a row shows the data as of the last refresh. A row's look
 * and tap targets depend on the habit type: "boolean" rows toggle from the body, "duration" rows
 * get timer controls, and other types get plus and minus buttons that send a new value. Taps
 * travel as fill-in intents with "id" and "action" extras, which the system merges into the
 * collection's pending-intent template.
 */
package com.example.leonhacker.widget

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.SystemClock
import android.util.TypedValue
import android.view.View
import android.widget.RemoteViews
import android.widget.RemoteViewsService

import com.example.leonhacker.R
import com.example.leonhacker.data.Api
import com.example.leonhacker.timer.TimerState
import com.example.leonhacker.timer.TimerStore

/** Feeds the today list widget one row per habit: backdrop in the habit's color, a per-type
 *  circle (check when done; ring + % when measurable), the name, status, a streak pill,
 *  a running-timer clock and quick actions. */
class TodayWidgetFactory(private val ctx: Context) : RemoteViewsService.RemoteViewsFactory {
    private var items: List<WHabit> = emptyList()
    private var pending: Set<Long> = emptySet()
    private var timer: TimerState? = null

    override fun onCreate() {}
    override fun onDestroy() {}

    /**
     * Called by the system on each refresh. TimerStore is loaded before its state is read, so the
     * timer copy comes from what load restores.
     */
    override fun onDataSetChanged() {
        items = WidgetData.habits(ctx)
        pending = Api.pendingIds(ctx)
        TimerStore.load(ctx)
        timer = TimerStore.state.value
    }

    override fun getCount(): Int = items.size

    override fun getViewAt(position: Int): RemoteViews {
        val h = items[position]
        val v = RemoteViews(ctx.packageName, R.layout.widget_item)
        val color = color(h.color)
        // Example: a fraction of 0.456 gives 45, and 1.3 is clamped to 100.
        val pct = (h.fraction * 100).toInt().coerceIn(0, 100)
        val measurable = h.type != "boolean"

        // Backdrop in the habit's color.
        v.setInt(R.id.i_accent, "setBackgroundColor", color)

        // Three circle styles. A done habit gets a filled, tinted circle with a dark check. An
        // unfinished measurable habit gets a tinted ring with its percentage. An unfinished
        // boolean habit gets an empty ring.
        if (h.done) {
            v.setImageViewResource(R.id.i_check_bg, R.drawable.wcircle_fill)
            v.setInt(R.id.i_check_bg, "setColorFilter", color)
            v.setTextViewText(R.id.i_check, "✓")
            v.setTextViewTextSize(R.id.i_check, TypedValue.COMPLEX_UNIT_SP, 18f)
            v.setTextColor(R.id.i_check, 0xFF04121A.toInt())
        } else if (measurable) {
            v.setImageViewResource(R.id.i_check_bg, R.drawable.wcircle_ring)
            v.setInt(R.id.i_check_bg, "setColorFilter", color)
            v.setTextViewText(R.id.i_check, "$pct%")
            v.setTextViewTextSize(R.id.i_check, TypedValue.COMPLEX_UNIT_SP, 11f)
            v.setTextColor(R.id.i_check, color)
        } else {
            v.setImageViewResource(R.id.i_check_bg, R.drawable.wcircle_ring)
            v.setInt(R.id.i_check_bg, "setColorFilter", color)
            v.setTextViewText(R.id.i_check, "")
        }

        v.setTextViewText(R.id.i_name, h.name)
        v.setTextViewText(R.id.i_sub, subText(h))

        // Streak pill, dimmed until the habit is done.
        v.setViewVisibility(R.id.i_streak_pill, if (h.streak > 0) View.VISIBLE else View.GONE)
        if (h.streak > 0) {
            v.setTextViewText(R.id.i_streak, h.streak.toString())
            // An image alpha of 105 out of 255, plus the 0x80 text alpha below, dims the pill
            // until the habit is done.
            v.setInt(R.id.i_flame, "setImageAlpha", if (h.done) 255 else 105)
            v.setTextColor(
                R.id.i_streak,
                if (h.done) 0xFFF59E0B.toInt() else 0x80F59E0B.toInt(),
            )
        }

        // The ticking running-timer readout (Chronometer counts itself).
        val t = timer?.takeIf { it.habitId == h.id }
        v.setViewVisibility(R.id.i_clock, if (t != null) View.VISIBLE else View.GONE)
        if (t != null) {
            // Moving the base back by the elapsed time makes the chronometer start from that time.
            // For example, 90000 ms elapsed puts the base 90 s in the past, so it reads 1:30. The
            // last argument stops it from ticking when the timer is not running.
            val base = SystemClock.elapsedRealtime() - t.elapsedMs()
            v.setChronometer(R.id.i_clock, base, null, t.running)
        }

        // Mini progress bar for measured habits that aren't done yet.
        val showBar = measurable && !h.done && t == null
        v.setViewVisibility(R.id.i_bar, if (showBar) View.VISIBLE else View.GONE)
        if (showBar) v.setProgressBar(R.id.i_bar, 100, pct, false)

        // Quick actions: − only for quantity/measurement, + always for measured, ▶/■ for duration.
        v.setViewVisibility(
            R.id.i_minus,
            if (h.type == "quantity" || h.type == "measurement") View.VISIBLE else View.GONE,
        )
        v.setViewVisibility(R.id.i_plus, if (measurable) View.VISIBLE else View.GONE)
        v.setViewVisibility(R.id.i_timer, if (h.type == "duration") View.VISIBLE else View.GONE)
        // Duration rows add 15 minutes, matching the 900 seconds sent with the intent below.
        v.setTextViewText(R.id.i_plus, if (h.type == "duration") "+15" else "+")
        v.setTextViewText(R.id.i_timer, if (t != null) "■" else "▶")
        v.setTextColor(R.id.i_timer, if (t != null) 0xFF34D399.toInt() else color)

        // Tap routing: body toggles check-offs; the action controls carry quick-action intents.
        when (h.type) {
            "boolean" -> v.setOnClickFillInIntent(R.id.i_root, fill(h.id, "toggle"))
            "duration" -> {
                // An empty fill-in intent on the body carries no id or action extras, unlike the
                // "boolean" case.
                v.setOnClickFillInIntent(R.id.i_root, Intent())
                v.setOnClickFillInIntent(R.id.i_plus, fill(h.id, "timer").putExtra("seconds", 900))
                v.setOnClickFillInIntent(
                    R.id.i_timer,
                    fill(h.id, if (t != null) "timer_stop" else "timer_start").putExtra("name", h.name),
                )
            }
            else -> {
                v.setOnClickFillInIntent(R.id.i_root, Intent())
                // Sends an absolute value, not a step. Minus is clamped, so a value of 0.5 yields
                // 0.0 rather than -0.5.
                v.setOnClickFillInIntent(R.id.i_plus, fill(h.id, "set").putExtra("value", h.value + 1))
                v.setOnClickFillInIntent(
                    R.id.i_minus, fill(h.id, "set").putExtra("value", (h.value - 1).coerceAtLeast(0.0)),
                )
            }
        }
        return v
    }

    override fun getLoadingView(): RemoteViews? = null
    /**
     * One view type, since every row uses the same layout.
     */
    override fun getViewTypeCount(): Int = 1
    /**
     * Falls back to the position when out of range. Stable ids assume habit ids are unique within
     * the list.
     */
    override fun getItemId(position: Int): Long = items.getOrNull(position)?.id ?: position.toLong()
    override fun hasStableIds(): Boolean = true

    private fun fill(id: Long, action: String): Intent =
        Intent().putExtra("id", id).putExtra("action", action)

    /**
     * A color string that fails to parse falls back to a fixed default color instead of breaking
     * the row.
     */
    private fun color(hex: String): Int = try {
        Color.parseColor(hex)
    } catch (_: Exception) {
        0xFF22D3EE.toInt()
    }

    /**
     * Example: a measurement of 2.0 out of 8.0 with unit "glasses" reads "2 / 8 glasses". A
     * duration of 12 minutes with target 30.0 reads "12 / 30 min". Other types get an empty status
     * line.
     */
    private fun subText(h: WHabit): String = when (h.type) {
        "measurement", "quantity" -> "${h.value.trim0()}" +
            (h.target?.let { " / ${it.trim0()}" } ?: "") +
            (if (h.unit.isNotEmpty()) " ${h.unit}" else "")
        "duration" -> "${h.minutes}" + (h.target?.let { " / ${it.trim0()}" } ?: "") + " min"
        else -> ""
    }

    /**
     * Whole numbers drop the ".0", so 3.0 shows "3" while 2.5 stays "2.5".
     */
    private fun Double.trim0(): String = if (this % 1.0 == 0.0) this.toInt().toString() else toString()
}
