/*
 * Robolectric UI tests of the app shell: signing in and requesting an account from the start
 * screen, the navigation drawer, signing out with confirmation, and the prompt shown after an
 * interrupted timer. Every test resets the stub server, and only the tests that need a session
 * sign in. Each test launches MainActivity itself, waits on shown text, and then checks Api and
 * server state.
 */
package com.example.leonhacker

import android.content.Context
import androidx.compose.ui.test.assertIsNotDisplayed
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkManager
import com.example.leonhacker.data.Api
import com.example.leonhacker.data.Dates
import com.example.leonhacker.data.NewHabit
import com.example.leonhacker.timer.TimerState
import com.example.leonhacker.timer.TimerStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val ctx: Context = ApplicationProvider.getApplicationContext()

    /**
     * There is no sign-in here, because the first two tests must see the start screen; the other
     * tests call Stub.signIn themselves.
     */
    @Before fun setUp() { Stub.reset() }

    /**
     * Fetches the nodes instead of asserting, so it gives false rather than an error while the
     * text is missing.
     */
    private fun shown(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    private fun waitFor(text: String) = compose.waitUntil(10_000) { shown(text) }
    private fun click(text: String) = compose.onNodeWithText(text).performClick()
    private fun scrollClick(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()
    private fun openDrawer() {
        waitFor("Journal")
        // Takes the first of the Menu nodes, so more than one match does not fail the way a
        // single-node query would.
        compose.onAllNodesWithContentDescription("Menu")[0].performClick()
        compose.waitForIdle()
    }

    @Test fun signInFromTheStart() {
        ActivityScenario.launch(MainActivity::class.java)
        waitFor("Request an account")
        compose.onNodeWithText("Email").performTextInput(Stub.EMAIL)
        scrollClick("Sign in")
        // The first attempt has an email but no password and must be refused with this message.
        waitFor("Email and password are required.")
        compose.onNodeWithText("Password").performTextInput("wrong")
        scrollClick("Sign in")
        waitFor("These credentials do not match our records.")
        // A wrong password must leave the app signed out.
        assertFalse(Api.isLoggedIn(ctx))
        compose.onNodeWithText("Password").performTextReplacement(Stub.PASSWORD)
        scrollClick("Sign in")
        waitFor("Journal")
        listOf("Today", "Calendar", "Report").forEach { assertTrue(it, shown(it)) }
        assertTrue(Api.isLoggedIn(ctx))
        // A successful sign-in must also have enqueued the unique work named feedback-check.
        assertFalse(WorkManager.getInstance(ctx).getWorkInfosForUniqueWork("feedback-check").get().isEmpty())
    }

    @Test fun requestAnAccount() {
        ActivityScenario.launch(MainActivity::class.java)
        waitFor("Request an account")
        click("Request an account")
        compose.onNodeWithText("Email").performTextInput("sara@example.com")
        compose.onNodeWithText("Password").performTextInput("sara-pass")
        scrollClick("Send request")
        waitFor("The name field is required.")
        // The request without a name is rejected, and no join request may be stored.
        assertTrue(Stub.server.joinRequests.isEmpty())
        compose.onNodeWithText("Name").performTextInput("Sara")
        compose.onNodeWithText("Message").performTextInput("Please let me in")
        scrollClick("Send request")
        waitFor("✓ Request sent. You can sign in once an admin approves it.")
        // single also fails if the same email had been stored twice.
        assertEquals("Please let me in", Stub.server.joinRequests.single { it.email == "sara@example.com" }.message)
    }

    @Test fun theDrawerOpensEachScreenAndShowsUnreadReplies() {
        Stub.signIn(ctx)
        Api.sendFeedback(ctx, "bug", "Crash", "It crashed")
        Stub.server.adminReply(Stub.server.account(Stub.EMAIL).tickets.keys.single(), "Fixed")
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        openDrawer()
        // The badge value 1 comes from the one unseen admin reply added above.
        waitFor("1")
        // Back closes the open drawer, and the app stays.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        // assertIsNotDisplayed throws while the drawer's Sign out item is on screen, so
        // runCatching turns it into a condition that can be waited on.
        compose.waitUntil(10_000) { runCatching { compose.onNodeWithText("Sign out").assertIsNotDisplayed() }.isSuccess }
        scenario.onActivity { assertFalse(it.isFinishing) }
        for (page in listOf("Profile", "Reminders", "Groups", "Feedback", "Privacy", "About")) {
            openDrawer()
            click(page)
            // Both conditions must hold: the drawer has closed and the page's title is shown.
            compose.waitUntil(10_000) { !shown("Sign out") && shown(page) }
            if (page == "About") assertTrue(shown("Version ${BuildConfig.VERSION_NAME}"))
            // Back from each page must return to the main screen, where the next round's
            // openDrawer waits for Journal.
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        }
        waitFor("Journal")
    }

    @Test fun signOutAfterConfirming() {
        Stub.signIn(ctx)
        ActivityScenario.launch(MainActivity::class.java)
        openDrawer()
        click("Sign out")
        waitFor("Sign out?")
        click("Cancel")
        compose.waitUntil(10_000) { !shown("Sign out?") }
        // Cancel must close the dialog and leave the session in place.
        assertTrue(Api.isLoggedIn(ctx))
        openDrawer()
        click("Sign out")
        waitFor("Sign out?")
        // The confirm button is picked inside the dialog, since the drawer item has the same text.
        compose.onNode(hasText("Sign out") and hasAnyAncestor(isDialog())).performClick()
        waitFor("Request an account")
        assertFalse(Api.isLoggedIn(ctx))
        // Signing out must also remove the session token on the server.
        assertTrue(Stub.server.account(Stub.EMAIL).tokens.isEmpty())
    }

    @Test fun anInterruptedTimerSavesItsMinutes() {
        Stub.signIn(ctx)
        Api.createHabit(ctx, NewHabit("Focus", "duration", target = 30.0))
        val id = Api.today(ctx).habits.single().id
        val now = System.currentTimeMillis()
        // Ran 40 minutes ago, last heard of 15 minutes ago: 25 minutes to offer.
        TimerStore.save(ctx, TimerState(id, "Focus", Dates.today(), 0, now - 40 * 60_000, now - 15 * 60_000))
        ActivityScenario.launch(MainActivity::class.java)
        waitFor("Timer interrupted")
        assertTrue(shown("25"))
        click("Save")
        compose.waitUntil(10_000) { !shown("Timer interrupted") }
        // The 25 offered minutes are saved as a single time entry of 25 × 60 = 1500 seconds.
        assertEquals(listOf(1500), Stub.server.account(Stub.EMAIL).time.values.map { it.seconds })
        // After saving, the stored interrupted timer must be cleared.
        assertEquals(null, TimerStore.interrupted.value)
    }
}
