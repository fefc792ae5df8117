/*
 * Robolectric UI test of the groups screen. One habit is created through Api; then, through the
 * UI, a group is created, the habit is moved into it, the group is renamed, the habit is moved
 * back out, and the group is deleted. After each step the test waits until the server-side account
 * shows the change. The helpers wait on node state rather than on fixed delays.
 */
package com.example.leonhacker

import android.content.Context
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.leonhacker.data.Api
import com.example.leonhacker.data.NewHabit
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GroupsTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    private val account get() = Stub.server.account(Stub.EMAIL)

    /**
     * Reset comes before sign-in, so each test has an empty server and one session.
     */
    @Before fun setUp() { Stub.reset(); Stub.signIn(ctx) }

    private fun until(cond: () -> Boolean) = compose.waitUntil(10_000, cond)
    /**
     * Fetches the nodes instead of asserting, so it returns false while the text is missing rather
     * than throwing.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    private fun openGroups() {
        compose.onNodeWithContentDescription("Menu").performClick()
        compose.onNodeWithText("Groups").performClick()
        until { shown("No group") }
    }

    private fun moveReadTo(group: String) {
        compose.onNodeWithText("Read").performClick()
        // The pick is restricted to the dialog because the same group name is also visible on the
        // screen behind it.
        compose.onNode(hasText(group) and hasAnyAncestor(isDialog())).performClick()
    }

    /** Taps an icon once the screen is no longer busy with the last write. */
    private fun tapIcon(desc: String) {
        // Waits for a node that is both described this way and enabled, so a disabled icon is
        // never clicked.
        until { compose.onAllNodes(hasContentDescription(desc) and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription(desc).performClick()
    }

    private fun back() {
        compose.onNodeWithContentDescription("Back").performClick()
        // Going back counts as done once the home list is present again, detected by the tick
        // button of the habit Read.
        until { compose.onAllNodesWithContentDescription("Tick Read").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test fun createRenameMoveAndDeleteAGroup() {
        Api.createHabit(ctx, NewHabit("Read", "boolean"))
        // single() also checks that exactly one habit exists after the create.
        val read = account.habits.keys.single()
        ActivityScenario.launch(MainActivity::class.java).use {
            openGroups()
            compose.onNodeWithContentDescription("New group").performClick()
            compose.onNode(hasSetTextAction()).performTextInput("Work")
            compose.onNodeWithText("Save").performClick()
            // Compares the whole list of names, so an extra or duplicate group keeps the wait
            // going until it times out.
            until { account.categories.values.map { it.name } == listOf("Work") }
            val id = account.categories.keys.single()
            until { shown("Work") }
            moveReadTo("Work")
            // The move is confirmed on the server when the habit's categoryId equals the new
            // group's id.
            until { account.habits[read]?.categoryId == id }
            tapIcon("Edit Work")
            compose.onNode(hasSetTextAction()).performTextReplacement("Home")
            compose.onNodeWithText("Save").performClick()
            until { account.categories[id]?.name == "Home" }
            back()
            // After the rename, the new name must appear on the home screen as a clickable
            // element.
            compose.onNode(hasText("Home") and hasClickAction()).assertExists()

            openGroups()
            until { shown("Home") }
            moveReadTo("No group")
            // Moving the habit to No group must clear its categoryId on the server before the
            // group is deleted.
            until { account.habits[read]?.categoryId == null }
            tapIcon("Delete Home")
            compose.onNodeWithText("Delete").performClick()
            // Waits for both the server to drop the group and the screen to stop showing it.
            until { account.categories.isEmpty() && !shown("Home") }
            back()
            // No node with the old name may remain on the home screen.
            compose.onAllNodesWithText("Home").assertCountEquals(0)
        }
    }
}
