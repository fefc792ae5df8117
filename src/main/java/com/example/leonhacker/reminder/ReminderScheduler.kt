package com.example.leonhacker.reminder

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import com.example.leonhacker.data.Reminder
import java.util.Calendar

/**
 * Schedules reminder alarms with AlarmManager; they are delivered to
 * [ReminderReceiver], which shows them like phone alarms.
 *
 * Uses an exact, wake-from-idle alarm when the OS allows it; otherwise falls
 * back to an inexact window.
 */
object ReminderScheduler {

    /** True if this app can currently set exact alarms. Always true on < Android 12. */
    fun canBeExact(ctx: Context): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return true
        val am = ctx.getSystemService(AlarmManager::class.java) ?: return false
        return am.canScheduleExactAlarms()
    }

    /**
     * The alarms are cancelled from the stored list before it is overwritten, so reminders missing
     * from the new list lose their alarms too.
     */
    fun rescheduleAll(ctx: Context, reminders: List<Reminder>) {
        // Cancel whatever was previously scheduled, then persist + re-arm.
        ReminderStore.all(ctx).forEach { cancel(ctx, it.id) }
        ReminderStore.save(ctx, reminders)
        reminders.filter { it.enabled }.forEach { schedule(ctx, it) }
    }

    /** Re-arm all enabled reminders from the on-device cache. */
    fun rescheduleFromCache(ctx: Context) {
        // No cancel is needed: setting an alarm with an equal PendingIntent replaces the earlier
        // one.
        ReminderStore.all(ctx).filter { it.enabled }.forEach { schedule(ctx, it) }
    }

    /** Schedule the next occurrence of [reminder]. No-op if it can't fire again. */
    fun schedule(ctx: Context, reminder: Reminder) {
        val triggerAt = nextTrigger(reminder) ?: return
        val am = ctx.getSystemService(AlarmManager::class.java) ?: return
        val pi = pendingIntent(ctx, reminder.id, snoozed = false)
        val exact = Build.VERSION.SDK_INT < Build.VERSION_CODES.S || am.canScheduleExactAlarms()
        // runCatching swallows a failure if exact-alarm permission is revoked between the check
        // and the call.
        runCatching {
            if (exact) {
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pi)
            } else {
                am.setWindow(AlarmManager.RTC_WAKEUP, triggerAt, 15 * 60 * 1000L, pi)
            }
        }
    }

    fun cancel(ctx: Context, reminderId: Long) {
        val am = ctx.getSystemService(AlarmManager::class.java) ?: return
        // The regular and snooze alarms use different request codes, so each needs its own cancel.
        am.cancel(pendingIntent(ctx, reminderId, snoozed = false))
        am.cancel(pendingIntent(ctx, reminderId, snoozed = true))
    }

    /** Fire a one-shot snooze alarm [minutes] from now, for the given reminder. */
    fun snooze(ctx: Context, reminderId: Long, minutes: Int) {
        val am = ctx.getSystemService(AlarmManager::class.java) ?: return
        // The Long multiplier keeps large minute counts from overflowing Int; 10 minutes gives
        // 600000 ms.
        val triggerAt = System.currentTimeMillis() + minutes * 60_000L
        val pi = pendingIntent(ctx, reminderId, snoozed = true)
        runCatching {
            if (canBeExact(ctx)) {
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pi)
            } else {
                am.setWindow(AlarmManager.RTC_WAKEUP, triggerAt, 5 * 60 * 1000L, pi)
            }
        }
    }

    /**
     * Next trigger instant after [from] matching reminder.time and days.
     * `days` uses Jalali day-of-week: 0=Sat..6=Fri. Empty = everyday.
     */
    fun nextTrigger(reminder: Reminder, from: Calendar = Calendar.getInstance()): Long? {
        // Expects "H:mm". A missing or non-numeric part returns null, so nothing gets scheduled.
        val parts = reminder.time.split(":")
        val hour = parts.getOrNull(0)?.toIntOrNull() ?: return null
        val min = parts.getOrNull(1)?.toIntOrNull() ?: return null
        val allowed = reminder.days

        // Search today + the next 7 days for the first match strictly in the future.
        for (offset in 0..7) {
            val cal = (from.clone() as Calendar).apply {
                add(Calendar.DATE, offset)
                set(Calendar.HOUR_OF_DAY, hour)
                set(Calendar.MINUTE, min)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }
            // An instant equal to from is skipped, so re-arming at fire time never schedules the
            // same moment again.
            if (cal.timeInMillis <= from.timeInMillis) continue
            // Day values outside 0..6 never match; if all values are like that, the result is
            // null.
            if (allowed.isEmpty() || allowed.contains(jalaliWeekday(cal))) {
                return cal.timeInMillis
            }
        }
        return null
    }

    /** Map Android Calendar.DAY_OF_WEEK (1=Sun..7=Sat) to Jalali 0=Sat..6=Fri. */
    fun jalaliWeekday(c: Calendar): Int {
        val sunday1 = c.get(Calendar.DAY_OF_WEEK)
        // Sat(7)->0, Sun(1)->1, Mon(2)->2 ... Fri(6)->6. Formula: (sunday1 % 7)
        return sunday1 % 7
    }

    private fun pendingIntent(ctx: Context, reminderId: Long, snoozed: Boolean = false): PendingIntent {
        val intent = Intent(ctx, ReminderReceiver::class.java)
            .setAction(ReminderReceiver.ACTION_FIRE)
            .putExtra(ReminderReceiver.EXTRA_ID, reminderId)
            .putExtra(ReminderReceiver.EXTRA_SNOOZED, snoozed)
        val flags = PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        // A snooze gets its own request code so it doesn't collide with the next regular fire.
        val requestCode = reminderId.toInt() * 10 + if (snoozed) 1 else 0
        return PendingIntent.getBroadcast(ctx, requestCode, intent, flags)
    }
}
