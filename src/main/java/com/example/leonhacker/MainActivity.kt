/*
 * Hosts the Compose UI, choosing between the login and home screens from the stored login state,
 * and schedules the background feedback check each time the activity is created. An open_feedback
 * intent extra, whether on the launch intent or a later one, sets a shared flag that is passed to
 * HomeScreen, so the feedback screen can be requested while the activity already runs.
 */
package com.example.leonhacker

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.example.leonhacker.data.Api
import com.example.leonhacker.feedback.FeedbackCheckWorker
import com.example.leonhacker.ui.theme.LeonHackerTheme
import com.example.leonhacker.ui.theme.bg

class MainActivity : ComponentActivity() {
    /**
     * Held on the activity rather than inside Compose so onNewIntent can set it and the running UI
     * recomposes.
     */
    private val openFeedbackFlag = mutableStateOf(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Schedule background feedback checker
        FeedbackCheckWorker.schedule(this)

        // Open the feedback screen if the launch intent asks for it
        if (intent?.getBooleanExtra("open_feedback", false) == true) {
            openFeedbackFlag.value = true
        }

        setContent {
            LeonHackerTheme {
                Surface(modifier = Modifier.fillMaxSize(), color = bg) {
                    val ctx = LocalContext.current
                    // Seeded from Api.isLoggedIn once; later changes come only from the login and
                    // logout callbacks.
                    var loggedIn by remember { mutableStateOf(Api.isLoggedIn(ctx)) }
                    if (loggedIn) HomeScreen({ loggedIn = false }, openFeedbackFlag)
                    else LoginScreen { loggedIn = true }
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later reads of intent see the newest extras.
        setIntent(intent)
        // Open the feedback screen if the new intent asks for it
        if (intent.getBooleanExtra("open_feedback", false)) {
            openFeedbackFlag.value = true
        }
    }
}
