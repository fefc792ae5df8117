/*
 * Resets the stub server in init, before the rule launches MainActivity, so the first screen talks
 * to a live server. The test waits until the UI is idle and renders the decor view into a bitmap,
 * which it writes as a PNG. It then prints the sign-in details and every text in the semantics
 * tree.
 */
package com.example.leonhacker

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command (`mvn -q test -Dtest=StartApp`): the host's part and no more. The stub
 * server starts with a sample account, Robolectric creates LeonApp and MainActivity as Android would,
 * and the first screen is drawn to target/start.png with its visible texts printed.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    init { Stub.reset() }

    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    @Test fun start() {
        compose.waitForIdle()
        // The view has been laid out by now, after waitForIdle, so its width and height are usable
        // for the bitmap.
        val view = compose.activity.window.decorView
        val bmp = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bmp))
        // PNG is lossless, so the quality argument of 100 is ignored.
        File("target/start.png").outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Stub server: ${BuildConfig.API_BASE} (sign in as ${Stub.EMAIL} / ${Stub.PASSWORD})")
        println("Screen drawn to target/start.png; it shows:")
        // true selects the unmerged tree, so texts inside merged nodes are printed one by one.
        compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), true).fetchSemanticsNodes()
            .flatMap { it.config[SemanticsProperties.Text] }
            .forEach { println("  " + it.text) }
    }
}
