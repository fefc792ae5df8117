/*
 * Turns scheduled alarm broadcasts into alarm-style notifications and handles the buttons on them.
 * ReminderScheduler arms ACTION_FIRE broadcasts to this receiver; onReceive looks the reminder up
 * in ReminderStore, lets build compose the text from the cached day, lets ring post the
 * notification, then re-arms the next regular occurrence. Every notification action is a broadcast
 * back to this same receiver carrying the reminder id. Each action clears the notification whose
 * id is NOTIFICATION_BASE plus that id, so posting and cancelling must use the same formula.
 */
package com.example.leonhacker.reminder

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import com.example.leonhacker.R
import com.example.leonhacker.data.Api
import com.example.leonhacker.data.Reminder
import com.example.leonhacker.widget.TodayWidgetProvider

/**
 * Fires when an alarm goes off. Shows a high-priority, phone-alarm-style notification:
 *  - full-screen intent to the alarm screen
 *  - alarm sound + vibration from the notification channel
 *  - snooze / done / dismiss actions
 *  - tapping the notification opens the alarm screen.
 */
class ReminderReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // A missing id extra reads as 0; the boot branch never uses it.
        val reminderId = intent.getLongExtra(EXTRA_ID, 0L)

        when (intent.action) {
            ACTION_DONE -> {
                val habitId = intent.getLongExtra(EXTRA_HABIT_ID, 0L)
                dismiss(context, reminderId)
                if (habitId > 0L) {
                    val appCtx = context.applicationContext
                    // goAsync keeps the broadcast alive while the thread works, and each step sits
                    // in runCatching so a failure in either still reaches pending.finish().
                    val pending = goAsync()
                    Thread {
                        runCatching { Api.log(appCtx, habitId, "toggle") }
                        runCatching { TodayWidgetProvider.refresh(appCtx) }
                        pending.finish()
                    }.start()
                }
            }
            ACTION_FIRE -> {
                // An id no longer in the store ends handling here, so that reminder is neither
                // shown nor re-armed.
                val reminder = ReminderStore.find(context, reminderId) ?: return
                if (reminder.enabled) {
                    // build returns null for a smart reminder whose habit is already done; then
                    // nothing rings, but the alarm is still re-armed below.
                    build(context, reminder)?.let { ring(context, reminder, it.first, it.second) }
                }
                // Re-arm only after a real fire (not a snooze fire, which is one-shot).
                if (!intent.getBooleanExtra(EXTRA_SNOOZED, false)) {
                    ReminderScheduler.schedule(context, reminder)
                }
            }
            ACTION_SNOOZE -> {
                // Both snooze buttons set the minutes explicitly; 10 is only the fallback.
                val minutes = intent.getIntExtra(EXTRA_MINUTES, 10)
                ReminderScheduler.snooze(context, reminderId, minutes)
                dismiss(context, reminderId)
            }
            ACTION_DISMISS -> dismiss(context, reminderId)
            // A restart drops every alarm: the stored reminders are armed again.
            Intent.ACTION_BOOT_COMPLETED -> ReminderScheduler.rescheduleFromCache(context)
        }
    }

    /** Build (title, body) for a reminder, enriching it with today's cached data. */
    private fun build(ctx: Context, reminder: Reminder): Pair<String, String>? {
        val today = Api.cachedDay(ctx)
        // habit is null when the reminder has no habit, no day is cached, or the habit is absent
        // from today's list.
        val habit = reminder.habitId?.let { id -> today?.habits?.find { it.id == id } }

        return when (reminder.kind) {
            "summary" -> {
                // With no cached day every count is 0, so the summary takes the "No habits
                // scheduled" text.
                val due = today?.due ?: 0
                val pct = today?.percent ?: 0
                val done = today?.done ?: 0
                val title = "Nightly summary"
                val body = if (due == 0) "No habits scheduled today. Rest well 🌙"
                else "Today: $pct% done ($done/$due). ${encourage(pct)}"
                title to body
            }
            "smart" -> {
                // This return leaves build itself, not just the when branch.
                if (habit != null && habit.done) return null  // user already did it — stay quiet
                val name = habit?.name ?: reminder.habitName ?: "your habit"
                val title = "Still pending: $name"
                val streak = habit?.streak ?: 0
                // Here a streak outranks the custom message; the default branch below checks the
                // message first.
                val body = when {
                    streak > 0 -> "🔥 $streak-day streak — don't break it!"
                    !reminder.message.isNullOrBlank() -> reminder.message
                    else -> "A good time to get it done."
                }
                title to body
            }
            else -> {
                val name = habit?.name ?: reminder.habitName
                val title = name ?: "Reminder"
                val body = when {
                    !reminder.message.isNullOrBlank() -> reminder.message
                    habit != null && habit.streak > 0 -> "🔥 ${habit.streak}-day streak — keep it going!"
                    name != null -> "Time for $name ✅"
                    else -> "Time for your habits ✅"
                }
                title to body
            }
        }
    }

    private fun ring(ctx: Context, reminder: Reminder, title: String, body: String) {
        // Without a notification manager nothing is shown.
        val nm = ctx.getSystemService(NotificationManager::class.java) ?: return
        createChannel(nm)

        val habitId = reminder.habitId ?: 0L
        val today = Api.cachedDay(ctx)
        // A reminder without a habit uses id 0, so it matches only a cached boolean habit whose id
        // is 0. A habit already done can't be ticked: the tick is a toggle and would undo it.
        val canTick = today?.habits?.any { it.id == habitId && it.type == "boolean" && !it.done } == true

        // The full-screen alarm UI, also used as the tap target of the notification.
        val fullScreen = AlarmActivity.intent(ctx, reminder.id, title, body, habitId, canTick)
        // A single PendingIntent serves both the tap and the full-screen launch, keyed by the
        // reminder id.
        val contentPi = PendingIntent.getActivity(
            ctx, reminder.id.toInt(), fullScreen, flags()
        )

        val builder = NotificationCompat.Builder(ctx, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_timer)
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setCategory(NotificationCompat.CATEGORY_ALARM)
            .setAutoCancel(true)
            .setContentIntent(contentPi)
            .setFullScreenIntent(contentPi, true)      // the AlarmActivity takes over when the screen is off
            .addAction(0, "Snooze 10m", broadcast(ctx, ACTION_SNOOZE, reminder.id, slot = 1) { it.putExtra(EXTRA_MINUTES, 10) })
            .addAction(0, "Snooze 20m", broadcast(ctx, ACTION_SNOOZE, reminder.id, slot = 2) { it.putExtra(EXTRA_MINUTES, 20) })

        // Only boolean habits not yet done can be completed from the notification; the rest get a
        // plain Dismiss.
        if (canTick) {
            builder.addAction(0, "Mark done", broadcast(ctx, ACTION_DONE, reminder.id, slot = 3) {
                it.putExtra(EXTRA_HABIT_ID, habitId)
            })
        } else {
            builder.addAction(0, "Dismiss", broadcast(ctx, ACTION_DISMISS, reminder.id, slot = 4) { it })
        }

        // One notification id per reminder, so a new fire replaces the last one and dismiss can
        // find it.
        nm.notify(NOTIFICATION_BASE + reminder.id.toInt(), builder.build())
    }

    private fun createChannel(nm: NotificationManager) {
        // Channels exist only from Android O; on older versions the notification carries no
        // channel sound or vibration settings.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val channel = NotificationChannel(
            CHANNEL_ID,
            "Habit alarms",
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            description = "Scheduled reminders, shown like an alarm"
            enableVibration(true)
            setBypassDnd(false)
            // Falls back to the notification sound when the device has no default alarm sound.
            val alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
                ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            setSound(
                alarmSound,
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build()
            )
        }
        nm.createNotificationChannel(channel)
    }

    /**
     * Snooze 10m and Snooze 20m share an action and differ only in extras, which PendingIntent
     * matching ignores. Distinct request codes keep them apart; for example, reminder 7 with slot
     * 2 gets 702.
     */
    private fun broadcast(ctx: Context, action: String, reminderId: Long, slot: Int,
                          extras: (Intent) -> Intent): PendingIntent {
        val intent = Intent(ctx, ReminderReceiver::class.java)
            .setAction(action)
            .putExtra(EXTRA_ID, reminderId)
        // The lambda adds extras and returns the same intent; the Dismiss action passes it through
        // unchanged.
        val tagged = extras(intent)
        return PendingIntent.getBroadcast(
            ctx, reminderId.toInt() * 100 + slot, tagged, flags()
        )
    }

    /**
     * Thresholds are checked from the top, so 55 gives "Half way there." and 0 gives "Tomorrow is
     * a fresh start."
     */
    private fun encourage(pct: Int): String = when {
        pct >= 100 -> "Perfect day 🎉"
        pct >= 70 -> "Strong finish 💪"
        pct >= 40 -> "Half way there."
        pct > 0 -> "Every bit counts."
        else -> "Tomorrow is a fresh start."
    }

    private fun flags(): Int {
        // Android 12 requires an explicit mutability flag; FLAG_UPDATE_CURRENT replaces the extras
        // of a matching PendingIntent, such as a new title and body.
        return PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
    }

    companion object {
        /**
         * After Android has created a channel, later calls here leave its sound and importance as
         * they were.
         */
        private const val CHANNEL_ID = "habit_alarms"

        const val ACTION_FIRE = "com.example.leonhacker.REMINDER_FIRE"
        const val ACTION_DISMISS = "com.example.leonhacker.REMINDER_DISMISS"
        const val ACTION_SNOOZE = "com.example.leonhacker.REMINDER_SNOOZE"
        const val ACTION_DONE = "com.example.leonhacker.REMINDER_DONE"

        const val EXTRA_ID = "reminder_id"
        const val EXTRA_MINUTES = "minutes"
        const val EXTRA_HABIT_ID = "habit_id"
        const val EXTRA_SNOOZED = "snoozed"

        /**
         * Notification ids are this offset plus the reminder id.
         */
        private const val NOTIFICATION_BASE = 5000

        /**
         * Cancelling an id that is not showing does nothing, so this can be called freely after
         * snooze or done.
         */
        fun dismiss(ctx: Context, reminderId: Long) {
            val nm = ctx.getSystemService(NotificationManager::class.java) ?: return
            nm.cancel(NOTIFICATION_BASE + reminderId.toInt())
        }
    }
}
