/*
 * Runs the timer as a foreground service, driven by the start, pause, resume and stop intents the
 * companion helpers send. onStartCommand combines the current state in TimerStore with the
 * intent's action to get the next state. Stop, any unknown action, and pause or resume with no
 * timer give null, which ends the timer. While a timer exists, a main-thread runnable refreshes
 * its heartbeat every 30 s. Stopping clears the store at once, then logs the elapsed seconds
 * through Api on a worker thread before leaving the foreground.
 */
package com.example.leonhacker.timer

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.example.leonhacker.R
import com.example.leonhacker.data.Api
import com.example.leonhacker.widget.TodayWidgetProvider
import com.example.leonhacker.widget.WidgetData

/** Foreground service owning the running timer: keeps its heartbeat in [TimerStore] and logs it on stop. */
class TimerService : Service() {
    private val handler = Handler(Looper.getMainLooper())
    private val beat = object : Runnable {
        override fun run() {
            // Only a running timer gets a fresh heartbeat. A paused one keeps its last heartbeat,
            // but the runnable keeps re-posting itself.
            TimerStore.state.value?.takeIf { it.running }?.let {
                TimerStore.save(this@TimerService, it.copy(heartbeatMs = System.currentTimeMillis()))
            }
            handler.postDelayed(this, BEAT_MS)
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        // onStartCommand works from TimerStore.state, so the saved timer is read before any
        // command is handled.
        TimerStore.load(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val now = System.currentTimeMillis()
        val s = TimerStore.state.value
        val next = when (intent?.action) {
            // A start replaces any current state outright: accumulated time is 0, and
            // running-since and heartbeat are both now. A missing id becomes 0, and a missing name
            // or date becomes an empty string.
            ACTION_START -> TimerState(
                intent.getLongExtra(EXTRA_ID, 0L), intent.getStringExtra(EXTRA_NAME) ?: "",
                intent.getStringExtra(EXTRA_DATE) ?: "", 0L, now, now,
            )
            // Pausing folds the running span into accumulatedMs. With 60 000 ms accumulated, a
            // resume at t and a pause at t + 30 000 leave 90 000 ms and runningSinceMs 0. Pausing
            // a paused timer leaves s unchanged.
            ACTION_PAUSE -> s?.takeIf { it.running }?.copy(accumulatedMs = s.elapsedMs(now), runningSinceMs = 0L, heartbeatMs = now) ?: s
            // Resume restarts the clock from now and keeps accumulatedMs, so the earlier time
            // still counts.
            ACTION_RESUME -> s?.takeIf { !it.running }?.copy(runningSinceMs = now, heartbeatMs = now) ?: s
            else -> null
        }
        // startForegroundService() requires this even when the timer is about to stop.
        startForeground(NOTIFICATION_ID, notification(next ?: s))
        // With no stored timer, s is null, so pause and resume also arrive here as null and stop
        // the service.
        if (next == null) {
            stop(s, startId)
        } else {
            TimerStore.save(this, next)
            // Removing the pending beat first means at most one beat is queued, however many
            // commands arrive.
            handler.removeCallbacks(beat)
            handler.postDelayed(beat, BEAT_MS)
            TodayWidgetProvider.refreshUi(this)
        }
        // A killed service is not recreated on its own. The saved state stays in TimerStore.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        handler.removeCallbacks(beat)
        super.onDestroy()
    }

    private fun stop(s: TimerState?, startId: Int) {
        handler.removeCallbacks(beat)
        // Elapsed time is measured before the store is cleared. For example, 125 400 ms gives 125
        // seconds, with the remainder dropped.
        val seconds = ((s?.elapsedMs() ?: 0L) / 1000).toInt()
        TimerStore.clear(this)
        // The log call goes to the network, so it runs on a plain thread off the main one. The
        // notification stays up until that thread calls stopForeground.
        Thread {
            if (s != null) {
                runCatching {
                    // runCatching drops any failure of the log call, and markSaved and the widget
                    // refresh still run. An empty date is sent as null.
                    WidgetData.store(this, Api.log(this, s.habitId, "timer", null, seconds, s.date.takeIf { it.isNotEmpty() }))
                }
                TimerStore.markSaved()
                TodayWidgetProvider.refreshUi(this)
            }
            stopForeground(STOP_FOREGROUND_REMOVE)
            stopSelf(startId)
        }.start()
    }

    private fun notification(t: TimerState?): Notification {
        // Creating a channel that already exists leaves it in place, so this runs on every
        // notification build.
        getSystemService(NotificationManager::class.java)
            .createNotificationChannel(NotificationChannel(CHANNEL, "Timer", NotificationManager.IMPORTANCE_LOW))
        // While running, the notification shows a chronometer based on now minus elapsed, so it
        // starts at the elapsed time. While paused, it shows whole minutes; for example, 150 000
        // ms reads "Paused · 2 min". A null t reads as paused at 0 min.
        val running = t?.running == true
        return NotificationCompat.Builder(this, CHANNEL)
            .setSmallIcon(R.drawable.ic_timer)
            .setContentTitle(t?.habitName ?: "Timer")
            .setContentText(if (running) "Timer running" else "Paused · ${(t?.elapsedMs() ?: 0L) / 60_000} min")
            .setWhen(System.currentTimeMillis() - (t?.elapsedMs() ?: 0L))
            .setShowWhen(running)
            .setUsesChronometer(running)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setContentIntent(packageManager.getLaunchIntentForPackage(packageName)?.let {
                // Tapping the notification opens the app's launch activity. FLAG_IMMUTABLE is
                // required for PendingIntents on recent Android versions.
                PendingIntent.getActivity(this, 0, it, PendingIntent.FLAG_IMMUTABLE)
            })
            .build()
    }

    companion object {
        private const val ACTION_START = "com.example.leonhacker.TIMER_START"
        private const val ACTION_PAUSE = "com.example.leonhacker.TIMER_PAUSE"
        private const val ACTION_RESUME = "com.example.leonhacker.TIMER_RESUME"
        private const val ACTION_STOP = "com.example.leonhacker.TIMER_STOP"
        private const val EXTRA_ID = "id"
        private const val EXTRA_NAME = "name"
        private const val EXTRA_DATE = "date"
        private const val CHANNEL = "leon_timer"
        private const val NOTIFICATION_ID = 7301
        // Well inside TimerStore's 90 s staleness window.
        private const val BEAT_MS = 30_000L

        /**
         * A null date goes in as a null extra. getStringExtra reads that back as null, it becomes
         * "" in onStartCommand, and it is sent as null when logged.
         */
        fun start(ctx: Context, habitId: Long, habitName: String, date: String?) =
            send(ctx, Intent(ACTION_START).putExtra(EXTRA_ID, habitId).putExtra(EXTRA_NAME, habitName).putExtra(EXTRA_DATE, date))

        fun pause(ctx: Context) = send(ctx, Intent(ACTION_PAUSE))
        fun resume(ctx: Context) = send(ctx, Intent(ACTION_RESUME))
        fun stop(ctx: Context) = send(ctx, Intent(ACTION_STOP))

        /**
         * Every command goes through startForegroundService, which is why onStartCommand calls
         * startForeground on every path.
         */
        private fun send(ctx: Context, intent: Intent) =
            ContextCompat.startForegroundService(ctx, intent.setClass(ctx, TimerService::class.java))
    }
}
