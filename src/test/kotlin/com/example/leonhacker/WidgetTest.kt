/*
 * Robolectric tests of the two home-screen widgets against the stub server. place binds a widget
 * id and sends its provider the update broadcast, and the tests then read the view the shadow
 * AppWidgetManager holds for that id. For the list, rows and tap stand in for the launcher: they
 * build the Today rows from TodayWidgetService's factory and click them. waitFor polls with the
 * main looper running, since the widgets fill in after background work.
 */
package com.example.leonhacker

import android.app.Application
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.FrameLayout
import android.widget.RemoteViews
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.example.leonhacker.data.Api
import com.example.leonhacker.data.NewHabit
import com.example.leonhacker.timer.TimerService
import com.example.leonhacker.timer.TimerStore
import com.example.leonhacker.widget.SummaryWidgetProvider
import com.example.leonhacker.widget.TodayWidgetProvider
import com.example.leonhacker.widget.TodayWidgetService
import java.time.Duration
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WidgetTest {
    private val ctx: Application = ApplicationProvider.getApplicationContext()
    /**
     * The shadow lets the tests bind ids and read the view shown for each.
     */
    private val mgr = shadowOf(AppWidgetManager.getInstance(ctx))

    @Before fun setUp() { Stub.reset() }

    /** Places a widget: Android binds it and delivers APPWIDGET_UPDATE to its provider. */
    private fun place(provider: AppWidgetProvider, id: Int) {
        mgr.bindAppWidgetId(id, ComponentName(ctx, provider.javaClass))
        provider.onReceive(ctx, Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(ctx, provider.javaClass)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(id)))
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun text(widget: Int, id: Int) = mgr.getViewFor(widget).findViewById<TextView>(id).text.toString()
    private fun shown(widget: Int, id: Int) = mgr.getViewFor(widget).findViewById<View>(id).visibility == View.VISIBLE
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun View.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    private fun waitFor(cond: () -> Boolean) {
        // Up to 200 tries 50 ms apart, about ten seconds, running the main looper between tries so
        // that results posted back to it get applied.
        repeat(200) { if (cond()) return; Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() }
        throw AssertionError("condition not met")
    }

    /** The list rows, as the host gets them from TodayWidgetService's factory. */
    private fun rows(): List<View> {
        // A fresh factory from a newly created service; onDataSetChanged must come before count
        // and getViewAt, as a host would call it.
        val f = Robolectric.buildService(TodayWidgetService::class.java).create().get().onGetViewFactory(Intent())
        f.onDataSetChanged()
        return (0 until f.count).map {
            // The collection-child flag makes the applied row handle its clicks with fill-in
            // intents, as it would inside a list widget.
            f.getViewAt(it).apply { addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD) }.apply(ctx, FrameLayout(ctx))
        }
    }

    /** A tap on a control of row [pos], shown in the Today widget's list as the host shows it. */
    private fun tap(pos: Int, id: Int) {
        // The rows go into the widget's own list view through a plain adapter, so clicks pass
        // through that list as on a home screen.
        val list = mgr.getViewFor(1).findViewById<ListView>(R.id.w_list)
        val rows = rows()
        list.adapter = object : BaseAdapter() {
            override fun getCount() = rows.size
            override fun getItem(p: Int) = rows[p]
            override fun getItemId(p: Int) = p.toLong()
            override fun getView(p: Int, c: View?, parent: ViewGroup) = rows[p]
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
        // Measuring and laying out attaches the rows as the list's children, and clicks inside a
        // row need that to reach the list.
        list.layout(0, 0, 800, 1600)
        // For the row's root the click is an item click on the list; any other id is a click on
        // that control inside the row.
        if (id == R.id.i_root) list.performItemClick(rows[pos], pos, pos.toLong()) else rows[pos].findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test fun todayWidgetShowsTheDayAndATickLogsTheHabit() {
        Stub.signIn(ctx)
        Api.createHabit(ctx, NewHabit("Read", "boolean"))
        Api.createHabit(ctx, NewHabit("Water", "quantity", target = 8.0, unit = "cups"))
        Api.log(ctx, Api.today(ctx).habits[1].id, "set", 4.0)
        place(TodayWidgetProvider(), 1)
        // Read is undone and Water is at 4 of 8, so the average is (0 + 0.5) / 2 = 25%; the test
        // also waits for the refresh control to show.
        waitFor { text(1, R.id.w_pct) == "25%" && shown(1, R.id.w_refresh) }
        assertEquals(0xFFFB923C.toInt(), mgr.getViewFor(1).findViewById<TextView>(R.id.w_pct).currentTextColor)
        assertEquals("0/2 done", text(1, R.id.w_sub))
        val (read, water) = rows()
        assertEquals("Read", read.text(R.id.i_name))
        assertEquals("4 / 8 cups", water.text(R.id.i_sub))
        // A quantity row shows minus and plus and hides the timer button.
        assertEquals(listOf(true, true, false), listOf(R.id.i_minus, R.id.i_plus, R.id.i_timer).map { water.shown(it) })
        // Tapping Read's row ticks it, giving (1 + 0.5) / 2 = 75%, and the text color changes with
        // it.
        tap(0, R.id.i_root)
        waitFor { text(1, R.id.w_pct) == "75%" && shown(1, R.id.w_refresh) }
        assertEquals(0xFF22D3EE.toInt(), mgr.getViewFor(1).findViewById<TextView>(R.id.w_pct).currentTextColor)
        assertEquals(1, Stub.server.day(Stub.EMAIL).getInt("done"))
        // Plus takes Water to 5 of 8, so the average is (1 + 0.625) / 2 = 81.25%, shown as 81%.
        // Water is still short of its target, so the day is 1/2 done.
        tap(1, R.id.i_plus)
        waitFor { text(1, R.id.w_pct) == "81%" && shown(1, R.id.w_refresh) }
        assertEquals("1/2 done", text(1, R.id.w_sub))
    }

    @Test fun aRowsTimerControlsRunTheTimer() {
        Stub.signIn(ctx)
        Api.createHabit(ctx, NewHabit("Study", "duration", target = 30.0))
        place(TodayWidgetProvider(), 1)
        waitFor { rows().size == 1 && shown(1, R.id.w_refresh) }
        assertEquals("▶", rows()[0].text(R.id.i_timer))
        val svc = Robolectric.buildService(TimerService::class.java).create()
        tap(0, R.id.i_timer)
        // The service start that the tap recorded is delivered by hand, since Robolectric does not
        // run it.
        svc.withIntent(shadowOf(ctx).nextStartedService).startCommand(0, 1)
        assertEquals("Study", TimerStore.state.value!!.habitName)
        timePasses(ctx, Duration.ofMinutes(20))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        assertEquals("■", rows()[0].text(R.id.i_timer))
        assertEquals(true, rows()[0].shown(R.id.i_clock))
        tap(0, R.id.i_timer)
        svc.withIntent(shadowOf(ctx).nextStartedService).startCommand(0, 2)
        // Twenty minutes of a 30-minute target: 20 / 30 rounds to 67%.
        waitFor { text(1, R.id.w_pct) == "67%" && shown(1, R.id.w_refresh) }
        assertEquals(20, Stub.server.day(Stub.EMAIL).getJSONArray("habits").getJSONObject(0).getInt("minutes"))
        assertEquals("▶", rows()[0].text(R.id.i_timer))
    }

    @Test fun summaryWidgetRanksHabitsByStreak() {
        Stub.signIn(ctx)
        // An early start date puts the past days logged below inside each habit's active range.
        listOf("A", "B", "C", "D", "E", "F").forEach { Api.createHabit(ctx, NewHabit(it, "boolean", activeFrom = "2020-01-01")) }
        val ids = Api.today(ctx).habits.map { it.id }
        // D keeps a 4-day streak, B 2 days, C 1 day, A, E and F none.
        for ((i, days) in listOf(0, 2, 1, 4).withIndex()) repeat(days) {
            // Habit i is ticked today and on the days − 1 days before it; D, for example, is
            // ticked today and on the three days before, which gives its 4-day streak.
            Api.log(ctx, ids[i], "toggle", date = LocalDate.now().minusDays(it.toLong()).toString())
        }
        place(SummaryWidgetProvider(), 2)
        waitFor { !shown(2, R.id.s_empty) }
        assertEquals("4", text(2, R.id.s_best))
        // A, E and F tie with no streak and the same rate, and the list keeps them in creation
        // order.
        assertEquals(listOf("D", "B", "C", "A"), listOf(R.id.s_name1, R.id.s_name2, R.id.s_name3, R.id.s_name4).map { text(2, it) })
        assertEquals("4", text(2, R.id.s_streak1))
        assertEquals("${Api.summary(ctx).habits[0].rate}%", text(2, R.id.s_rate1))
        // Places 1 to 3 show a medal and later places show a number instead, so row 3 shows its
        // medal and row 4 its rank.
        assertEquals(listOf(true, false, false, true), listOf(R.id.s_medal3, R.id.s_rank3, R.id.s_medal4, R.id.s_rank4).map { shown(2, it) })
        assertEquals("4", text(2, R.id.s_rank4))
        assertEquals("F", text(2, R.id.s_name6))
    }

    @Test fun signedOutWidgetsAskToSignIn() {
        place(TodayWidgetProvider(), 1)
        place(SummaryWidgetProvider(), 2)
        waitFor { shown(2, R.id.s_empty) && shown(1, R.id.w_refresh) }
        assertEquals("Open app to sign in", text(1, R.id.w_sub))
        assertEquals("—", text(1, R.id.w_pct))
        assertEquals("Open app to sign in", text(2, R.id.s_empty))
        assertEquals(false, shown(2, R.id.s_row1))
    }
}
