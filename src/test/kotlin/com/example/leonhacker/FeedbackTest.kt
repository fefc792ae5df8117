/*
 * Robolectric UI tests for the feedback feature. Each test starts from a reset stub server and a
 * signed-in session, drives MainActivity through Compose test nodes, and then checks either the
 * server-side tickets or the notification that was posted. Image attachments go through pickImage,
 * which answers the activity's content picker with a temp file, while png supplies real image
 * bytes to pick. runCheck runs the background check worker to completion so that its notification
 * can be inspected.
 */
package com.example.leonhacker

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.example.leonhacker.data.Api
import com.example.leonhacker.feedback.FeedbackCheckWorker
import java.io.ByteArrayOutputStream
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Picks [bytes] as the image the system picker would return to the activity's pending request. */
internal fun pickImage(scenario: ActivityScenario<MainActivity>, bytes: ByteArray) {
    // The file must outlive this call, because the activity reads it through the returned URI
    // after the result is delivered. deleteOnExit removes it only when the JVM exits.
    val f = File.createTempFile("pick", ".png").apply { writeBytes(bytes); deleteOnExit() }
    scenario.onActivity {
        val s = shadowOf(it)
        // Drains every pending start-for-result and keeps the last one with GET_CONTENT, so a
        // picker must already have been launched. If none was, last throws NoSuchElementException.
        val asked = generateSequence { s.nextStartedActivityForResult }.last { r -> r.intent.action == Intent.ACTION_GET_CONTENT }
        s.receiveResult(asked.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(f)))
    }
}

/**
 * Builds a solid-colour ARGB bitmap of w by h and encodes it as PNG, so decoding it gives back the
 * same size.
 */
internal fun png(w: Int, h: Int): ByteArray = ByteArrayOutputStream().also {
    Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFF22D3EE.toInt()) }
        .compress(Bitmap.CompressFormat.PNG, 100, it)
}.toByteArray()

/**
 * Native graphics mode makes Bitmap encoding and decoding work on real pixels, which the size and
 * JPEG-header checks below depend on.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FeedbackTest {
    // The empty rule launches no activity; each test starts MainActivity itself through
    // ActivityScenario.
    @get:Rule val compose = createEmptyComposeRule()
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    // This is a getter, so every read fetches the account again after the app's requests have
    // changed it.
    private val account get() = Stub.server.account(Stub.EMAIL)

    // Reset has to come before sign-in so that each test starts from an empty server with one
    // fresh session.
    @Before fun setUp() { Stub.reset(); Stub.signIn(ctx) }

    // Fetches the matching nodes instead of asserting, so it returns false rather than throwing
    // while the text is absent, which is what until needs.
    private fun shown(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    private fun until(cond: () -> Boolean) = compose.waitUntil(10_000, cond)
    private fun click(text: String) = compose.onNodeWithText(text).performClick()
    // Scrolls first because the button can sit below the visible part of the form.
    private fun tap(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()
    private fun openFeedback(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java).also {
        until { shown("Journal") }
        compose.onNodeWithContentDescription("Menu").performClick()
        click("Feedback")
        until { shown("Bugs, ideas and questions; replies show up here") }
    }

    @Test fun feedbackWithAScreenshotReachesTheServerAndTheList() {
        val scenario = openFeedback()
        until { shown("No feedback yet. Tap + to write to us.") }
        compose.onNodeWithContentDescription("New feedback").performClick()
        click("Idea")
        compose.onNodeWithText("Message").performTextInput("Dark mode please")
        tap("Send")                                      // no subject: nothing is sent
        compose.waitForIdle()
        // Waiting for idle first lets any request the tap might have started finish, so an empty
        // ticket map really shows that nothing was sent.
        assertTrue(account.tickets.isEmpty())
        tap("Attach screenshot")
        // Bytes that are not an image must be refused with a message rather than attached.
        pickImage(scenario, "not an image".toByteArray())
        until { shown("Couldn't read that image.") }
        tap("Attach screenshot")
        // The test expects these 2000 by 1000 pixels to reach the server as 1280 by 640, that is,
        // scaled by 0.64 with the 2:1 ratio kept.
        pickImage(scenario, png(2000, 1000))
        until { shown("Remove image") }
        compose.onNodeWithText("Subject").performTextInput("Dark mode")
        tap("Send")
        // Waits until the composer has closed (no Remove image is left) and the new row shows its
        // subject and the open status.
        until { !shown("Remove image") && shown("Dark mode") && shown("open") }
        val t = account.tickets.values.single()
        assertEquals("idea" to "Dark mode please", t.kind to t.messages.single().body)
        val img = Api.imageBytes(ctx, t.messages.single().image!!)!!
        val bmp = BitmapFactory.decodeByteArray(img, 0, img.size)
        assertEquals(listOf(1280, 640), listOf(bmp.width, bmp.height))   // scaled down, sent as JPEG
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the picked PNG must have been re-encoded
        // before upload.
        assertEquals(0xFF.toByte() to 0xD8.toByte(), img[0] to img[1])
    }

    @Test fun aThreadShowsTheReplyIsMarkedSeenAndTakesAnImageReply() {
        Api.sendFeedback(ctx, "bug", "Crash on start", "It crashes")
        val id = account.tickets.keys.single()
        // The reply is added on the server before the activity starts, so it is already there on
        // the first load.
        Stub.server.adminReply(id, "Fixed in 1.2")
        val scenario = openFeedback()
        until { shown("Crash on start") }
        click("Crash on start")
        until { shown("Fixed in 1.2") }
        // Opening the thread must mark the reply seen on the server, which brings the unread count
        // to zero.
        until { Api.feedbackUnread(ctx).count == 0 }
        click("Attach screenshot")
        pickImage(scenario, png(40, 40))
        until { shown("Remove image") }
        click("Send")
        until { !shown("Remove image") }
        val m = account.tickets.getValue(id).messages.last()
        // An image-only reply is expected to carry exactly this body string and to be stored as
        // the user's own message, not an admin one.
        assertTrue(m.image != null && m.body == "\uD83D\uDCF7" && !m.admin)
    }

    @Test fun theCheckNotifiesOnceForANewReplyAndItsTapOpensFeedback() {
        // POST_NOTIFICATIONS is a runtime permission from Android 13 on; granting it lets the
        // worker post.
        shadowOf(ctx as Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val manager = ctx.getSystemService(NotificationManager::class.java)
        val nm = shadowOf(manager)
        Api.sendFeedback(ctx, "bug", "Crash", "It crashes")
        Stub.server.adminReply(account.tickets.keys.single(), "Fixed", from = "Sara")
        runCheck()
        val n = nm.allNotifications.single()
        // The notification title is expected to be the sender name that was passed to adminReply.
        assertEquals("Sara", shadowOf(n).contentTitle)
        // Clearing the notifications makes the second run's silence measurable, since any new post
        // would show up in allNotifications.
        manager.cancelAll()
        runCheck()                                          // same unread count: quiet
        assertTrue(nm.allNotifications.isEmpty())
        // Launching the intent saved in the notification's PendingIntent plays the role of a tap,
        // and it must land on the feedback screen.
        ActivityScenario.launch<MainActivity>(shadowOf(n.contentIntent).savedIntent)
        until { shown("Bugs, ideas and questions; replies show up here") }
    }

    /** One run of the check, as WorkManager starts it. */
    private fun runCheck() {
        // Polls the work state and idles the main looper each round, so that work posted to the
        // main thread can run. A missing WorkInfo counts as unfinished, and after 10 seconds check
        // throws IllegalStateException.
        val wm = WorkManager.getInstance(ctx)
        val req = OneTimeWorkRequest.from(FeedbackCheckWorker::class.java)
        wm.enqueue(req)
        val end = System.currentTimeMillis() + 10_000
        while (wm.getWorkInfoById(req.id).get()?.state?.isFinished != true) {
            check(System.currentTimeMillis() < end) { "check did not finish" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}
