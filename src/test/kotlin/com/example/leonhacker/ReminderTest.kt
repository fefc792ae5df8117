/*
 * Tests reminders from the screen down to the alarm. The screen writes reminders to the stub
 * server and to the phone's ReminderStore, and ReminderScheduler arms AlarmManager alarms. Firing
 * an alarm's PendingIntent makes ReminderReceiver post a notification, whose actions snooze the
 * reminder or log the habit. Alarms and notifications are read through Robolectric shadows. The
 * last test checks nextTrigger as a pure calculation from a fixed start time.
 */
package com.example.leonhacker

import android.app.AlarmManager
import android.app.KeyguardManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.leonhacker.data.Api
import com.example.leonhacker.data.NewHabit
import com.example.leonhacker.data.Reminder
import com.example.leonhacker.reminder.AlarmActivity
import com.example.leonhacker.reminder.ReminderReceiver
import com.example.leonhacker.reminder.ReminderScheduler
import com.example.leonhacker.reminder.ReminderStore
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager

@RunWith(RobolectricTestRunner::class)
class ReminderTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    private val am get() = shadowOf(ctx.getSystemService(AlarmManager::class.java))
    /**
     * Keeps only alarms whose PendingIntent targets ReminderReceiver, so any other alarms the app
     * sets do not count.
     */
    private val alarms get() = am.scheduledAlarms.filter { shadowOf(it.operation).savedIntent.component?.className == ReminderReceiver::class.java.name }
    private val notes get() = shadowOf(ctx.getSystemService(NotificationManager::class.java))

    @Before fun setUp() { Stub.reset(); Stub.signIn(ctx) }

    /**
     * Idles the main looper on every poll. Without it, broadcasts and posted work queued by the
     * app would never run, and the wait would time out.
     */
    private fun waitFor(what: () -> Boolean) = compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); what() }
    private fun waitText(t: String) = waitFor { compose.onAllNodesWithText(t).fetchSemanticsNodes().isNotEmpty() }
    private val serverReminders get() = Stub.server.account(Stub.EMAIL).reminders.values.toList()

    /** A boolean habit on the server, and a reminder for it in the phone's store, with alarms armed. */
    private fun habitReminder(): Pair<Long, Reminder> {
        Api.createHabit(ctx, NewHabit("Read", "boolean"))
        val habitId = Api.today(ctx).habits.single().id
        // An empty day list means every day, as the nextTrigger test shows.
        val r = Reminder(7, habitId, "Read", "08:30", emptyList(), null, "reminder", true)
        // Arms the alarms directly, as the app would after syncing its reminders.
        ReminderScheduler.rescheduleAll(ctx, listOf(r))
        return habitId to r
    }

    @Test fun addSwitchOffAndDeleteFromTheRemindersScreen() {
        ActivityScenario.launch(MainActivity::class.java)
        compose.onAllNodesWithContentDescription("Menu").onFirst().performClick()
        compose.onNodeWithText("Reminders").performClick()
        waitText("No reminders yet.")
        compose.onNodeWithText("⏰ Reminders may arrive late").performClick()
        // Tapping the warning must open the system screen that asks for the exact-alarm
        // permission.
        assertEquals("android.settings.REQUEST_SCHEDULE_EXACT_ALARM", shadowOf(ctx as android.app.Application).nextStartedActivity.action)
        ShadowAlarmManager.setCanScheduleExactAlarms(true)      // the user allowed exact alarms

        compose.onNodeWithContentDescription("New reminder").performClick()
        // Saving the new-reminder form untouched gives its default time, 09:00.
        compose.onNodeWithText("Save").performClick()
        waitText("All habits")
        assertEquals("09:00", serverReminders.single().time)
        val alarm = alarms.single()
        // The alarm's time must equal nextTrigger for the stored copy, tying the alarm to the
        // local store.
        assertEquals(ReminderScheduler.nextTrigger(ReminderStore.all(ctx).single()), alarm.triggerAtMs)
        assertEquals(0L, alarm.windowLengthMs)                  // exact
        // The late-arrival warning disappears once exact alarms are allowed.
        assertTrue(compose.onAllNodesWithText("⏰ Reminders may arrive late").fetchSemanticsNodes().isEmpty())

        compose.onNode(isToggleable()).performClick()
        // Switching the reminder off must disable it on the server and cancel its alarm.
        waitFor { !serverReminders.single().enabled && alarms.isEmpty() }

        // ✕ deletes the reminder both on the server and in ReminderStore.
        compose.onNodeWithText("✕").performClick()
        waitText("No reminders yet.")
        assertTrue(serverReminders.isEmpty() && ReminderStore.all(ctx).isEmpty())
    }

    @Test fun theAlarmRingsReArmsSnoozesAndMarksDone() {
        val r = habitReminder().second
        // The phone restarts: its alarms are gone until the boot broadcast arms them again.
        alarms.forEach { ctx.getSystemService(AlarmManager::class.java).cancel(it.operation!!) }
        // The boot broadcast must rebuild the alarms from ReminderStore.
        ctx.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(ReminderScheduler.nextTrigger(r), alarms.single().triggerAtMs)
        // The alarm is cancelled before it is sent, so any alarm present afterwards was armed by
        // the receiver.
        alarms.single().operation!!.also { ctx.getSystemService(AlarmManager::class.java).cancel(it) }.send()   // it goes off
        shadowOf(Looper.getMainLooper()).idle()
        val n = notes.getNotification(5007)
        assertEquals("Read", n.extras.getString(Notification.EXTRA_TITLE))
        // The habit is not done yet, so the notification offers Mark done.
        assertEquals(listOf("Snooze 10m", "Snooze 20m", "Mark done"), n.actions.map { it.title.toString() })
        // Ringing arms the next regular occurrence again.
        assertEquals(ReminderScheduler.nextTrigger(r), alarms.single().triggerAtMs)   // re-armed

        val before = System.currentTimeMillis()
        // actions[1] is "Snooze 20m". It clears the notification and arms an alarm about 20
        // minutes out. The range runs from before the tap to after it to absorb the time the send
        // takes.
        n.actions[1].actionIntent.send()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(notes.getNotification(5007))
        assertTrue(alarms.any { it.triggerAtMs in before + 20 * 60_000L..System.currentTimeMillis() + 20 * 60_000L })

        // Fires the regular alarm, not the snooze alarm armed above.
        alarms.first { it.triggerAtMs == ReminderScheduler.nextTrigger(r) }.operation!!.send()
        shadowOf(Looper.getMainLooper()).idle()
        // actions[2] is "Mark done". The wait covers both the server's day and the app's cached
        // day.
        notes.getNotification(5007).actions[2].actionIntent.send()
        waitFor { Stub.server.day(Stub.EMAIL).getInt("done") == 1 && Api.cachedDay(ctx)!!.done == 1 }
        assertNull(notes.getNotification(5007))
        // Done already: it rings again with no tick that would undo it.
        alarms.first { it.triggerAtMs == ReminderScheduler.nextTrigger(r) }.operation!!.send()
        shadowOf(Looper.getMainLooper()).idle()
        // Dismiss replaces Mark done.
        assertEquals(listOf("Snooze 10m", "Snooze 20m", "Dismiss"), notes.getNotification(5007).actions.map { it.title.toString() })
    }

    @Config(qualifiers = "w240dp")                     // a narrow phone: the snooze chips overflow
    @Test fun theAlarmScreenShowsItsButtonsAndTickLogsTheHabit() {
        val (habitId, r) = habitReminder()
        // The keyguard is locked, so the screen is shown over a locked phone.
        shadowOf(ctx.getSystemService(KeyguardManager::class.java)).setKeyguardLocked(true)   // it rings on a locked phone
        // Starts AlarmActivity directly with the intent the reminder path would build, bypassing
        // the receiver.
        ActivityScenario.launch<AlarmActivity>(AlarmActivity.intent(ctx, r.id, "Read", "Time for Read ✅", habitId, true))
        // assertExists also passes for nodes scrolled out of view. The next line checks that
        // Dismiss is actually on screen at this narrow width.
        listOf("Time for Read ✅", "Open app", "Dismiss", "5m", "60m").forEach { compose.onNodeWithText(it).assertExists() }
        compose.onNodeWithText("Dismiss").assertIsDisplayed()
        compose.onNodeWithText("✓ Done").performClick()
        // "✓ Done" logs the habit, so the server's done count rises to 1.
        waitFor { Stub.server.day(Stub.EMAIL).getInt("done") == 1 }
    }

    @Test fun nextTriggerFollowsJalaliWeekdaysAndSkipsPastTimes() {
        // The fixed start is a Wednesday at 10:00:00.000. Milliseconds are zeroed because
        // getInstance keeps the current time's milliseconds.
        val wed10 = Calendar.getInstance().apply { set(2024, Calendar.MARCH, 20, 10, 0, 0); set(Calendar.MILLISECOND, 0) }
        // Renders the result as "day hour:minute" without zero padding, so 09:00 shows as "9:0",
        // and null stays null. Days count from Saturday as 0, making 4 Wednesday and 6 Friday.
        fun next(time: String, days: List<Int>) = ReminderScheduler.nextTrigger(Reminder(1, null, null, time, days, null, "reminder", true), wed10)
            ?.let { Calendar.getInstance().apply { timeInMillis = it }.let { c -> "${c.get(Calendar.DATE)} ${c.get(Calendar.HOUR_OF_DAY)}:${c.get(Calendar.MINUTE)}" } }
        assertEquals("20 11:30", next("11:30", emptyList()))   // later today
        assertEquals("21 9:0", next("09:00", emptyList()))     // already past today: tomorrow
        assertEquals("23 9:0", next("09:00", listOf(0)))       // Jalali day 0 is Saturday
        assertEquals("22 10:0", next("10:00", listOf(6, 4)))   // Friday (6) before the next Wednesday (4)
        // 10:00 on Wednesday equals the start itself, so the Wednesday one week later is chosen.
        assertEquals("27 10:0", next("10:00", listOf(4)))      // the same moment is never chosen again
        assertNull(next("09:00", listOf(9)))                  // no allowed day
    }
}
