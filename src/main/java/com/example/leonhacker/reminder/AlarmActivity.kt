/*
 * Full-screen alarm for a firing reminder, launched with the extras that intent packs. onCreate
 * first lifts the window over the lock screen, then reads the reminder id, text, habit id and tick
 * flag and passes them to AlarmScreen with one callback per action. Each callback dismisses the
 * reminder through ReminderReceiver and then finishes the activity. Snooze also reschedules
 * through ReminderScheduler, Tick also logs the habit, and Open starts MainActivity.
 */
package com.example.leonhacker.reminder

import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import com.example.leonhacker.MainActivity
import com.example.leonhacker.data.Api
import com.example.leonhacker.ui.theme.LeonHackerTheme
import com.example.leonhacker.ui.theme.bg
import com.example.leonhacker.widget.TodayWidgetProvider

/**
 * Full-screen alarm that takes over the lock screen. Snooze / Dismiss / Open, plus Tick for
 * habit reminders.
 */
class AlarmActivity : ComponentActivity() {

    companion object {
        private const val EXTRA_ID = "reminder_id"
        private const val EXTRA_TITLE = "title"
        private const val EXTRA_BODY = "body"
        private const val EXTRA_HABIT_ID = "habit_id"
        private const val EXTRA_CAN_TICK = "can_tick"

        /**
         * Builds the launch intent. NEW_TASK lets callers start it from a Context that is not an
         * Activity.
         */
        fun intent(
            ctx: Context,
            id: Long,
            title: String,
            body: String,
            habitId: Long,
            canTick: Boolean,
        ): Intent = Intent(ctx, AlarmActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            .putExtra(EXTRA_ID, id)
            .putExtra(EXTRA_TITLE, title)
            .putExtra(EXTRA_BODY, body)
            .putExtra(EXTRA_HABIT_ID, habitId)
            .putExtra(EXTRA_CAN_TICK, canTick)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before setContent, so the window is already set to show over the lock screen when
        // the content appears.
        showOverLockScreen()

        // Missing extras fall back to 0, empty text and false. A bare launch therefore shows an
        // empty alarm without Tick, and its habit id of 0 skips logging.
        val reminderId = intent.getLongExtra(EXTRA_ID, 0L)
        val title = intent.getStringExtra(EXTRA_TITLE).orEmpty()
        val body = intent.getStringExtra(EXTRA_BODY).orEmpty()
        val habitId = intent.getLongExtra(EXTRA_HABIT_ID, 0L)
        val canTick = intent.getBooleanExtra(EXTRA_CAN_TICK, false)

        setContent {
            LeonHackerTheme {
                Surface(modifier = Modifier.fillMaxSize(), color = bg) {
                    AlarmScreen(
                        title = title,
                        body = body,
                        canTick = canTick,
                        snoozeOptions = snoozeOptions,
                        onSnooze = { minutes ->
                            ReminderScheduler.snooze(this, reminderId, minutes)
                            ReminderReceiver.dismiss(this, reminderId)
                            finish()
                        },
                        onTick = {
                            ReminderReceiver.dismiss(this, reminderId)
                            val app = applicationContext
                            if (habitId > 0L) {
                                // The log and widget refresh run on a plain thread because finish
                                // follows at once. Only applicationContext is captured, so the
                                // thread does not keep the activity.
                                Thread {
                                    // runCatching drops any failure, so a failed log still lets
                                    // the widget refresh run, and nothing is reported.
                                    runCatching { Api.log(app, habitId, "toggle") }
                                    runCatching { TodayWidgetProvider.refresh(app) }
                                }.start()
                            }
                            finish()
                        },
                        onOpen = {
                            ReminderReceiver.dismiss(this, reminderId)
                            startActivity(Intent(this, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                            finish()
                        },
                        onDismiss = {
                            ReminderReceiver.dismiss(this, reminderId)
                            finish()
                        },
                    )
                }
            }
        }
    }

    private fun showOverLockScreen() {
        // From API 27, these activity methods take the place of the deprecated window flags.
        // requestDismissKeyguard asks the system to unlock, which can prompt for credentials on a
        // secure lock.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
            getSystemService(KeyguardManager::class.java)?.requestDismissKeyguard(this, null)
        } else {
            // Older releases use window flags, which also keep the screen on while the alarm is
            // showing.
            @Suppress("DEPRECATION")
            window.addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
            )
        }
    }

    /**
     * Snooze choices in minutes. The value the user picks is passed to ReminderScheduler.snooze.
     */
    private val snoozeOptions = listOf(5, 10, 20, 30, 60)
}
