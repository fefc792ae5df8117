/*
 * Drives the Journal tab of MainActivity against the stub server, then checks what the server
 * stored for the account, not only what the screen shows. Each test starts from a reset server and
 * a signed-in session. It seeds habits, logs and entries directly through Api, opens the tab with
 * open(), and acts through tap, field and pick. Assertions read acc, a getter that looks the
 * account up again on every access, so they see writes the screen made after the test started.
 */
package com.example.leonhacker

import android.content.Context
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.leonhacker.data.Api
import com.example.leonhacker.data.NewHabit
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class JournalTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    private val acc get() = Stub.server.account(Stub.EMAIL)
    private val today get() = LocalDate.now()

    @Before fun setUp() { Stub.reset(); Stub.signIn(ctx) }

    /**
     * Matching is by substring, so a short text such as "Saved" also matches any longer label that
     * contains it. waitUntil fails the test if nothing matches within 10 seconds.
     */
    private fun waitFor(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    private fun open(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java).also {
        waitFor("Journal")
        // onFirst is used because onNodeWithText fails when more than one node carries the text
        // "Journal".
        compose.onAllNodesWithText("Journal").onFirst().performClick()
        waitFor("How was the day?")
    }

    private fun habit(name: String, flexibility: String = "flex") =
        Api.createHabit(ctx, NewHabit(name, "boolean", flexibility = flexibility))

    /**
     * Scrolling first lets the test click items that sit below the fold of a scrolling container.
     */
    private fun tap(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    /**
     * Finds an editable node whose text includes the label, so a field is addressed by its label
     * alone.
     */
    private fun field(label: String, text: String) = compose.onNode(hasSetTextAction() and hasText(label)).performTextInput(text)

    /** Goal or template through the habit picker: the "+ Add" of panel [n], a name, one habit. */
    private fun pick(n: Int, name: String, habit: String) {
        // [n] picks a "+ Add" button by its order on the screen. The tests use 0 to add a goal and
        // 1 to add a template.
        compose.onAllNodesWithText("+ Add")[n].performScrollTo().performClick()
        field("Name", name)
        compose.waitUntil(10_000) { compose.onAllNodesWithText(habit).fetchSemanticsNodes().isNotEmpty() }   // the picker's habits
        compose.onNodeWithText(habit).performClick()
        compose.onNodeWithText("Save").performClick()
        waitFor(name)
    }

    @Test fun journalEntryIsSavedAndReadBack() {
        open().use {
            tap("🙂")
            field("Notes", "Slept well")
            field("Obstacles", "Rain")
            tap("Save entry")
            waitFor("Saved")
            // getValue throws when there is no entry for today, so this fails at once if the save
            // never reached the server.
            val saved = acc.journal.getValue(today)
            // The 🙂 tap is expected to store mood 4.
            assertEquals(Triple(4, "Slept well", "Rain"), Triple(saved.mood, saved.body, saved.obstacles))
        }
        // The second launch checks that the saved notes are read back from the server.
        open()
        waitFor("Slept well")
        tap("🙂")                                           // tapping the chosen mood clears it
        tap("Save entry")
        // Only the mood becomes null. Obstacles stay "Rain", so clearing the mood leaves the
        // entry's other fields as they were.
        compose.waitUntil(10_000) { acc.journal.getValue(today).mood == null }
        assertEquals("Rain", acc.journal.getValue(today).obstacles)
    }

    @Test fun insightsAndLevelComeFromTheLogs() {
        habit("Read")
        Api.log(ctx, Api.today(ctx).habits.single().id, "toggle")
        Api.saveJournal(ctx, today.toString(), 4, "", "")
        Api.saveJournal(ctx, today.minusDays(1).toString(), 2, "", "")
        open()
        waitFor("Level 1 · 35 XP")                           // one done (10) and one perfect day (25)
        // (4 + 2) / 2 = 3.0 over today's and yesterday's entries.
        waitFor("Average mood 3.0 over 2 entries")
        // Only one day of the seven has data for Read.
        waitFor("Read: needs more data (1/7 days)")
        waitFor("🏆 First step")
    }

    @Test fun aGoalIsCreatedAndDeleted() {
        habit("Read"); habit("Run")
        open()
        pick(0, "Fit", "Run")
        val goal = acc.goals.values.single()
        // Run was created second, so the expected id is taken from the last habit. This relies on
        // the account's habits keeping creation order.
        assertEquals("Fit" to listOf(acc.habits.values.last().id), goal.title to goal.habitIds)
        waitFor("Run 0%")
        tap("Delete")
        // The first Delete opens a confirmation. The last "Delete" node on screen is the button
        // that confirms it.
        compose.onAllNodesWithText("Delete").onLast().performClick()
        waitFor("No goals yet.")
        assertTrue(acc.goals.isEmpty())
    }

    @Test fun aTemplateIsCreatedAppliedToTheDayAndDeleted() {
        habit("Read"); habit("Run"); habit("Gym", "must")
        open()
        pick(1, "Study day", "Read")
        assertEquals(1, acc.templates.size)
        tap("Apply")
        // The template names only Read. Run is flex, so it is skipped. Gym is "must", so it is
        // left alone and named in the message.
        waitFor("Skipped 1 habit(s). Left alone (strict): Gym")
        // Reads the server's day JSON and collects the names of habits flagged skipped, to check
        // that exactly Run was skipped.
        val skipped = Stub.server.day(Stub.EMAIL).getJSONArray("habits").let { a -> (0 until a.length()).map { a.getJSONObject(it) } }
            .filter { it.optBoolean("skipped") }.map { it.getString("name") }
        assertEquals(listOf("Run"), skipped)
        tap("Delete")
        waitFor("No templates yet.")
        assertTrue(acc.templates.isEmpty())
    }

    @Test fun aStreakFreezeIsSpentOnTheDay() {
        assertEquals(0, Api.progress(ctx).freezesAvailable)   // level 1: none yet
        // activeFrom two days back makes today and the two days before it count toward perfect
        // days.
        Api.createHabit(ctx, NewHabit("Read", "boolean", activeFrom = today.minusDays(2).toString()))
        val id = acc.habits.keys.single()
        // Three perfect days: 105 XP, level 2, one freeze.
        (0..2).forEach { Api.log(ctx, id, "toggle", date = today.minusDays(it.toLong()).toString()) }
        open()
        tap("❄ Use a streak freeze on this day")
        compose.onNodeWithText("Use freeze").performClick()
        // The only freeze has been spent, so none are left to offer.
        waitFor("❄ No freezes yet")
        assertEquals(setOf(today), acc.freezes.toSet())
        // The confirmation dialog is gone once the freeze is spent.
        assertNull(compose.onAllNodesWithText("Use a streak freeze?").fetchSemanticsNodes().firstOrNull())
    }
}
