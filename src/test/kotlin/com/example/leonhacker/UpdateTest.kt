/*
 * Robolectric tests of the update flow. Each test starts the stub server with or without a
 * release, signs in and opens the Journal screen, where the update check lives. It then follows
 * the dialogs and checks the intents handed to the system.
 */
package com.example.leonhacker

import android.content.Intent
import android.provider.Settings
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.leonhacker.stubs.StubServer
import android.app.Application
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app: Application = ApplicationProvider.getApplicationContext()

    private fun waitFor(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    private fun start(release: StubServer.Release?) {
        Stub.reset(release); Stub.signIn(app)
        ActivityScenario.launch(MainActivity::class.java)
        waitFor("Journal")
        // More than one node can read Journal, so the first is clicked.
        compose.onAllNodesWithText("Journal").onFirst().performClick()
        waitFor("Check for updates")
    }

    @Test fun aNewerReleaseIsDownloadedAndHandedToTheInstaller() {
        // One above the installed version code, so the release counts as newer.
        val code = BuildConfig.VERSION_CODE + 1
        start(StubServer.Release(code, "9.9.9", "Faster sync"))
        waitFor("Version 9.9.9 is available")                // the home screen's silent check
        compose.onNodeWithText("Later").performClick()
        compose.onNodeWithText("Check").performScrollTo().performClick()
        waitFor("Faster sync")
        compose.onNodeWithText("Download").performClick()
        waitFor("Version 9.9.9 is ready")
        compose.onNodeWithText("Install").performClick()     // no permission yet: its settings page
        // Robolectric records started activities instead of running them, so the test reads the
        // intent the click sent.
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(app).nextStartedActivity.action)
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        compose.onNodeWithText("Install").performClick()
        val view = shadowOf(app).nextStartedActivity
        // Once installs are allowed, Install hands the downloaded file to a viewer as an APK.
        assertEquals(Intent.ACTION_VIEW to "application/vnd.android.package-archive", view.action to view.type)
        assertEquals("content://com.example.leonhacker.fileprovider/updates/leonhacker-$code.apk", view.data.toString())
        // 8192 is the Release's default size, so the whole generated body was saved under the
        // cache's updates folder.
        assertEquals(8192L, File(app.cacheDir, "updates/leonhacker-$code.apk").length())
    }

    @Test fun withNoNewerReleaseItSaysUpToDate() {
        start(null)                                          // 404: no release at all
        compose.onNodeWithText("Check").performScrollTo().performClick()
        waitFor("You're up to date")
        compose.onNodeWithText("Close").performClick()
        // A release with the app's own version code is not newer, so the answer must still be up
        // to date.
        Stub.reset(StubServer.Release(BuildConfig.VERSION_CODE, BuildConfig.VERSION_NAME))
        compose.onNodeWithText("Check").performScrollTo().performClick()
        waitFor("You're up to date")
    }
}
