package com.example.leonhacker

import android.content.Context
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.test.swipeRight
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.leonhacker.data.Api
import com.example.leonhacker.data.CalendarCell
import com.example.leonhacker.data.NewHabit
import com.example.leonhacker.ui.BAND_FUTURE
import com.example.leonhacker.ui.BAND_REST
import com.example.leonhacker.ui.HEAT_BANDS
import com.example.leonhacker.ui.bandFor
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h900dp")
class CalendarTest {
    @get:Rule val compose = Stub.mainThreadComposeRule()
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    private val today = LocalDate.now()

    @Before fun setUp() { Stub.reset(); Stub.signIn(ctx) }

    private fun see(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    private fun tab(label: String) = compose.onNode(hasText(label) and hasClickAction()).performClick()

    private fun month(d: LocalDate) = "%d-%02d".format(d.year, d.monthValue)

    @Test fun monthShowsStreakAndBandsFollowsTheFilterSwipesAndOpensADay() {
        val from = today.minusDays(2).toString()
        Api.createHabit(ctx, NewHabit("Read", "boolean", activeFrom = from))
        Api.createHabit(ctx, NewHabit("Run", "boolean", activeFrom = from))
        val (read, run) = Api.allHabits(ctx).map { it.id }
        for (i in 0L..2L) Api.log(ctx, read, "toggle", date = today.minusDays(i).toString())
        for (i in 1L..2L) Api.log(ctx, run, "toggle", date = today.minusDays(i).toString())
        ActivityScenario.launch(MainActivity::class.java).use {
            tab("Calendar")
            see("🔥 2-day streak")                             // all habits: today half done
            compose.onNodeWithText("best 2").assertExists()
            compose.onNodeWithText("50%").assertExists()
            compose.onNodeWithText("All").performClick()
            compose.onNodeWithText("Read").performClick()
            see("🔥 3-day streak")
            compose.onAllNodesWithText("50%").assertCountEquals(0)

            val swipeArea = compose.onNodeWithText("swipe to change month")
            swipeArea.performTouchInput { swipeLeft() }
            see(month(today.plusMonths(1)))
            compose.onNodeWithText("swipe to change month").performTouchInput { swipeRight() }
            see(month(today))
            compose.onNodeWithText("swipe to change month").performTouchInput { swipeRight() }
            see(month(today.minusMonths(1)))
            val first = Api.calendar(ctx, month(today.minusMonths(1))).cells.first().date
            compose.onNodeWithText("1").performClick()
            see(first)                                            // the Today tab's date chip
        }
    }

    @Test fun reportShowsTheWeekMonthAndYearOfTheLogs() {
        Api.createHabit(ctx, NewHabit("Read", "boolean", activeFrom = today.minusDays(400).toString()))
        val id = Api.allHabits(ctx).single().id
        listOf(0L, 3L, 20L, 100L).forEach { Api.log(ctx, id, "toggle", date = today.minusDays(it).toString()) }
        ActivityScenario.launch(MainActivity::class.java).use {
            tab("Report")
            for ((range, label) in listOf("week" to "Week", "month" to "Month", "year" to "Year")) {
                val p = Api.report(ctx, range).current
                compose.onNodeWithText(label).performClick()
                see(p.label)
                compose.onNodeWithText("${p.done}/${p.due}").assertExists()
                see("${p.rate}%")
            }
        }
    }

    @Test fun bandsAtTheirEdges() {
        fun band(percent: Int?, due: Int = 2, future: Boolean = false) =
            bandFor(CalendarCell(1, "2024-03-20", 0, percent, 0, due, future))
        assertEquals(BAND_FUTURE, band(100, future = true))
        assertEquals(BAND_REST, band(null))
        assertEquals(BAND_REST, band(0, due = 0))
        assertEquals(listOf(0, 1, 2, 3, 4), listOf(100, 70, 69, 1, 0).map { HEAT_BANDS.indexOf(band(it)) })
    }
}
