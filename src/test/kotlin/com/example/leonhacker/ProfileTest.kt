/*
 * Tests the profile screen, reached through the drawer: saving a name and bio, uploading a photo,
 * and the password change. The password change is checked on the phone and then by the stub
 * server. Each test resets the server and signs in. openProfile waits until the account's email is
 * shown before acting. Results are checked both on screen and in the server's copy of the account.
 */
package com.example.leonhacker

import android.content.Context
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.leonhacker.data.Api
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProfileTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    /**
     * A getter, so every read sees the server's current account data.
     */
    private val account get() = Stub.server.account(Stub.EMAIL)

    @Before fun setUp() { Stub.reset(); Stub.signIn(ctx) }

    private fun shown(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    private fun until(cond: () -> Boolean) = compose.waitUntil(10_000, cond)
    private fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()
    /**
     * Text replacement, not input, so a field can be retyped with a new value later in the same
     * test.
     */
    private fun type(field: String, text: String) = compose.onNodeWithText(field).performScrollTo().performTextReplacement(text)
    private fun openProfile(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java).also {
        until { shown("Journal") }
        compose.onNodeWithContentDescription("Menu").performClick()
        compose.onNodeWithText("Profile").performClick()
        until { shown(Stub.EMAIL) }
    }

    @Test fun theProfileShowsAndSavesANameAndAPhoto() {
        val scenario = openProfile()
        // The handle and the list of sections come from the seeded account.
        assertTrue(shown("@leon") && shown("Habits, Journal, Reports, Feedback"))
        type("Name", "Leon K")
        type("Bio", "Runner")
        click("Save profile")
        until { shown("Saved.") }
        assertEquals("Leon K" to "Runner", account.name to account.bio)
        click("Change photo")
        pickImage(scenario, png(64, 64))
        until { shown("Photo updated.") }
        // The account now names an avatar, and the image behind it can be fetched back.
        assertTrue(account.avatar != null && Api.imageBytes(ctx, account.avatar!!) != null)
        compose.onNodeWithContentDescription("Back").performClick()
        compose.onNodeWithContentDescription("Menu").performClick()
        // The menu is opened again after going back so the drawer is recomposed with the saved
        // name.
        until { shown("Leon K") }                           // the drawer shows the new name
    }

    @Test fun aPasswordChangeIsCheckedHereAndByTheServer() {
        openProfile()
        type("Current password", Stub.PASSWORD)
        type("New password (8+)", "short12")
        type("Confirm new password", "short12")
        click("Update password")
        // "short12" has only 7 characters, so the screen refuses it itself.
        until { shown("New password must be 8+ characters.") }
        assertEquals(Stub.PASSWORD, account.password)       // refused before any call
        type("Current password", "wrong-one")
        type("New password (8+)", "longer-pass")
        type("Confirm new password", "longer-pass")
        click("Update password")
        // This message comes from the server, which rejects a wrong current password.
        until { shown("The current password is incorrect.") }
        // Only the current password is retyped. The new and confirm fields still hold
        // "longer-pass" from the previous attempt.
        type("Current password", Stub.PASSWORD)
        click("Update password")
        until { shown("✓ Password changed.") }
        // Signing in with the new password is the final check that the server stored it.
        Api.login(ctx, Stub.EMAIL, "longer-pass")
    }
}
