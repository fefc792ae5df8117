/*
 * Robolectric UI tests that launch MainActivity against the stub server and drive its day screen
 * through the Compose rule. Each test starts from a reset server and a signed-in account, seeds
 * data through Api before the launch, then clicks and waits for text. Results are checked both on
 * screen and on the server: acc gives the stored records and served gives the day JSON the server
 * builds.
 */
package com.example.leonhacker

import android.app.Application
import android.net.ConnectivityManager
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.leonhacker.data.Api
import com.example.leonhacker.data.NewHabit
import com.example.leonhacker.timer.TimerService
import com.example.leonhacker.timer.TimerStore
import com.example.leonhacker.widget.WidgetData
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h900dp")
class TodayTest {
    @get:Rule val compose = Stub.mainThreadComposeRule()
    private val ctx: Application = ApplicationProvider.getApplicationContext()
    /**
     * A getter, so every use looks the account up on the server that setUp has just reset.
     */
    private val acc get() = Stub.server.account(Stub.EMAIL)

    @Before fun setUp() { Stub.reset(); Stub.signIn(ctx) }

    /**
     * Seeding before the launch means the activity's first load of the day already holds the
     * habits.
     */
    private fun open(vararg habits: NewHabit) {
        habits.forEach { Api.createHabit(ctx, it) }
        ActivityScenario.launch(MainActivity::class.java)
    }
    /**
     * Fetching nodes does not fail on zero matches the way an assertion would, which lets see and
     * gone poll; sub switches to substring matching.
     */
    private fun count(text: String, sub: Boolean = false) = compose.onAllNodesWithText(text, sub).fetchSemanticsNodes().size
    private fun see(text: String, sub: Boolean = false) = compose.waitUntil(10_000) { count(text, sub) > 0 }
    private fun gone(text: String, sub: Boolean = false) = compose.waitUntil(10_000) { count(text, sub) == 0 }
    private fun click(text: String) = compose.onNodeWithText(text).performClick()
    private fun longPress(text: String) = compose.onNodeWithText(text).performTouchInput { longClick() }
    /**
     * onNodeWithText fails unless exactly one node matches; the order checks compare these top
     * edges.
     */
    private fun top(text: String) = compose.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top
    /**
     * Reads the day from the server object itself, so it works while HTTP is stopped; single fails
     * unless exactly one habit has the name.
     */
    private fun served(name: String) = Stub.server.day(Stub.EMAIL).getJSONArray("habits").let { a ->
        (0 until a.length()).map { a.getJSONObject(it) }.single { it.getString("name") == name }
    }

    @Test fun theDayShowsAndSortAndFiltersChangeTheList() {
        Api.createCategory(ctx, "Mind", "#a78bfa")
        Api.createHabit(ctx, NewHabit("Walk", "boolean"))
        Api.createHabit(ctx, NewHabit("Read", "boolean", categoryId = Api.categories(ctx).single().id))
        Api.createHabit(ctx, NewHabit("Water", "quantity", target = 4.0, unit = "cups"))
        // habits keeps insertion order, so last() is Water. Setting 4 of its target 4 gives it
        // fraction 1 while Walk and Read stay at 0, so the day is 1/3 done and 100/3 rounds to
        // 33%.
        Api.log(ctx, acc.habits.values.last().id, "set", 4.0)
        open()
        see("33%"); see("1/3 done"); see("4 / 4 cups")
        assertTrue(top("Walk") < top("Read"))
        click("A–Z")
        compose.waitUntil(10_000) { top("Read") < top("Walk") }
        // The category chip toggles a filter: the first click keeps only Mind's Read, and the
        // second brings Walk back.
        click("Mind"); gone("Walk"); see("Read")
        click("Mind"); see("Walk")
        click("Only left"); gone("Water"); see("Walk")
        // A refused token signs out.
        acc.tokens.clear()
        click("›")
        see("Sign in")
        assertFalse(Api.isLoggedIn(ctx))
    }

    @Test fun aTickAndPlusMinusLogTheHabitAndFeedTheWidget() {
        open(NewHabit("Read", "boolean"), NewHabit("Water", "quantity", target = 4.0))
        see("0%")
        compose.onNodeWithContentDescription("Tick Read").performClick()
        // Read done is one of two fractions, so the day is at 50%, and the same number must also
        // reach WidgetData.
        see("50%")
        assertTrue(served("Read").getBoolean("done"))
        assertEquals(50, WidgetData.pct(ctx))
        click("+"); see("1 / 4")
        click("+"); see("2 / 4")
        click("−"); see("1 / 4")
        // After +, + and − Water holds 1 of 4, fraction 0.25; with Read's 1 the mean is 1.25 / 2 =
        // 62.5%, rounded up to 63.
        see("63%")
        assertEquals(1.0, served("Water").getDouble("value"), 0.0)
        assertEquals(63, WidgetData.pct(ctx))
    }

    @Test fun aTimeHabitsStartAndStopLogItsMinutes() {
        open(NewHabit("Study", "duration", target = 30.0))
        see("0 / 30 min")
        // Robolectric only records the services the app starts, so TimerService is built here and
        // deliver hands it each recorded start intent.
        val svc = Robolectric.buildService(TimerService::class.java).create()
        fun deliver(label: String) { click(label); svc.withIntent(shadowOf(ctx).nextStartedService).startCommand(0, 1) }
        deliver("Start"); see("Pause")
        // Saving the running state with its start moved 120,000 ms earlier lets Stop measure two
        // minutes without waiting.
        TimerStore.save(ctx, TimerStore.state.value!!.let { it.copy(runningSinceMs = it.runningSinceMs - 120_000) })  // two minutes on
        deliver("Stop")
        see("2 / 30 min")
        assertEquals(2, served("Study").getInt("minutes"))
        click("Skip"); see("Skipped")
        // Clear drops the day's log and its time entries, so the minutes go back to 0 and the
        // server no longer holds the skip.
        click("Clear"); see("0 / 30 min")
        assertFalse(served("Study").getBoolean("skipped"))
    }

    @Test fun offlineATickIsQueuedAndSentWhenTheNetworkReturns() {
        open(NewHabit("Read", "boolean"), NewHabit("Walk", "boolean"))
        see("0%")
        // With the server down the tick must be queued, while the screen already counts it.
        Stub.server.stop()
        compose.onNodeWithContentDescription("Tick Read").performClick()
        see("1 pending", sub = true); see("50%")
        assertFalse(served("Read").getBoolean("done"))
        click("›")                                         // the next day can't load: no day is shown under its date
        gone("Read"); gone("50%")
        click("‹"); see("1 pending", sub = true)           // today's saved day
        Stub.server.start(Stub.port)
        val cm = ctx.getSystemService(ConnectivityManager::class.java)
        // Calling onAvailable on each callback the app registered imitates the network coming
        // back, which must send the queued tick on the same port as before.
        shadowOf(cm).networkCallbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(1)) }
        gone("1 pending", sub = true)
        assertTrue(served("Read").getBoolean("done"))
        assertEquals(0, Api.pendingCount(ctx))
    }

    @Test fun aNewWeeklyHabitShowsOnItsDayOnly() {
        open()
        see("No habits for this day.")
        compose.onNodeWithContentDescription("New habit").performClick()
        compose.onNode(hasSetTextAction() and hasText("Name")).performTextReplacement("Gym")
        // The chips sit below the dialog's fold: their click action is run directly.
        compose.onNodeWithText("Weekdays").performSemanticsAction(SemanticsActions.OnClick)
        val tomorrow = LocalDate.now().plusDays(1)
        // dayOfWeek.value runs from Monday 1 to Sunday 7, and adding 1 mod 7 makes Saturday 0. For
        // example, Monday gives 2, "Mo", and Sunday 7 gives 1, "Su".
        val day = (tomorrow.dayOfWeek.value + 1) % 7
        compose.onNodeWithText(listOf("Sa", "Su", "Mo", "Tu", "We", "Th", "Fr")[day]).performSemanticsAction(SemanticsActions.OnClick)
        click("Add")
        // The habit is saved by a request, so the test waits until the server holds it.
        compose.waitUntil(10_000) { acc.habits.isNotEmpty() }
        assertEquals(listOf(day), acc.habits.values.single().recDays)
        click("›"); see("Gym")
        click("‹"); see("No habits for this day.")
        assertEquals(0, count("Gym"))
    }

    @Test fun moveShowEditAndDeleteFromTheMenu() {
        Api.createCategory(ctx, "Mind", "#a78bfa")
        open(NewHabit("Read", "boolean"))
        see("Read")
        // The long press opens the habit's menu; the move is a request, so the next line waits for
        // the stored category id.
        longPress("Read"); click("Move to category"); click("Mind")
        compose.waitUntil(10_000) { acc.habits.values.single().categoryId == acc.categories.keys.single() }
        see("Mind")
        longPress("Read"); click("Show in calendar")
        gone("Only left"); see("Read")                     // the calendar, filtered to Read
        click("Today"); see("Read")
        longPress("Read"); click("Edit")
        // The form fills its name field only after it loads the habit, so the test waits for a
        // field holding Read.
        compose.waitUntil(10_000) { compose.onAllNodes(hasSetTextAction() and hasText("Read")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasSetTextAction() and hasText("Read")).performTextReplacement("Reading")
        click("Save")
        see("Reading")
        assertEquals("Reading", acc.habits.values.single().name)
        longPress("Reading"); click("Delete"); click("Delete")
        gone("Reading")
        assertTrue(acc.habits.isEmpty())
    }

    @Test fun aTimeSessionIsAddedAndDeleted() {
        open(NewHabit("Study", "duration", target = 60.0))
        see("Study")
        longPress("Study"); click("Time sessions")
        see("No sessions on this day.")
        click("Add time")
        compose.onNode(hasSetTextAction()).performTextInput("25")
        click("Add")
        see("25 min", sub = true)
        // The 25 minutes typed are stored as 25 × 60 = 1500 seconds.
        assertEquals(1500, acc.time.values.single().seconds)
        click("Done"); see("25 / 60 min")
        longPress("Study"); click("Time sessions")
        see("25 min", sub = true)
        click("✕")
        see("No sessions on this day.")
        assertTrue(acc.time.isEmpty())
        click("Done"); see("0 / 60 min")
    }
}
