/*
 * Checks that picking report ranges faster than their loads finish leaves no error text on screen.
 * The default compose rule is used, so the loads run on real IO threads. Holding the stub server's
 * monitor while Month, Year and Week are clicked makes three loads overlap, so earlier ones are
 * cancelled. Each of five rounds then waits and checks that no message containing "composition" is
 * shown.
 */
package com.example.leonhacker

import android.content.Context
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The report's loads on real IO threads, as on a phone (CalendarTest's rule runs them in turn). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h900dp")
class ReportTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val ctx: Context = ApplicationProvider.getApplicationContext()

    @Test fun rangesPickedWhileALoadRunsShowNoError() {
        Stub.reset(); Stub.signIn(ctx)
        ActivityScenario.launch(MainActivity::class.java).use {
            // "Report" may also appear on nodes that cannot be clicked, so the matcher also
            // requires a click action.
            compose.onNode(hasText("Report") and hasClickAction()).performClick()
            compose.waitUntil(10_000) { compose.onAllNodesWithText("Completion").fetchSemanticsNodes().isNotEmpty() }
            repeat(5) {
                synchronized(Stub.server) {                     // the replies wait until all three are picked
                    listOf("Month", "Year", "Week").forEach { compose.onNodeWithText(it).performClick() }
                }
                // Gives the loads on IO threads time to finish once the lock is released, before
                // the screen is inspected.
                Thread.sleep(500)
                compose.waitForIdle()
                // Cancellation of the earlier loads must not surface as a visible error.
                compose.onAllNodesWithText("composition", substring = true).assertCountEquals(0)   // a cancelled load's message
            }
        }
    }
}
