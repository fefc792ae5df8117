/*
 * Checks in the background for unread feedback replies and posts one notification when the unread
 * count has risen since the last check. schedule enqueues a single periodic run every 30 minutes
 * that needs a network connection. Each doWork run reads the count from Api and compares it with
 * the count stored under notified in the leon_feedback preferences. It then calls notifyReplies,
 * which creates its channel on demand and posts the notification. The stored count is the only
 * state kept between runs.
 */
package com.example.leonhacker.feedback

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.example.leonhacker.MainActivity
import com.example.leonhacker.R
import com.example.leonhacker.data.Api
import java.util.concurrent.TimeUnit

/**
 * Polls the server for replies to your feedback. Runs periodically; when the unread
 * count grows, posts a notification that opens the app on the feedback view.
 */
class FeedbackCheckWorker(ctx: Context, params: WorkerParameters) : CoroutineWorker(ctx, params) {

    override suspend fun doWork(): Result {
        val app = applicationContext
        // A logged-out user counts as success, not failure, so WorkManager does not retry, and the
        // stored count stays unchanged.
        if (!Api.isLoggedIn(app)) return Result.success()
        val unread = Api.feedbackUnread(app)
        val prefs = app.getSharedPreferences("leon_feedback", Context.MODE_PRIVATE)
        val seen = prefs.getInt("notified", 0)
        // Only an increase notifies. With 2 stored and 3 unread, a notification is posted; with 3
        // stored and 3 unread, nothing is shown.
        if (unread.count > 0 && unread.count > seen) {
            notifyReplies(app, unread.from ?: "New reply", unread.preview ?: "You have a new reply.")
        }
        // The count is saved even when it fell. So once replies are read and the count goes from 3
        // to 0, the next single reply (0 to 1) notifies again.
        prefs.edit().putInt("notified", unread.count).apply()
        return Result.success()
    }

    private fun notifyReplies(ctx: Context, from: String, preview: String) {
        // On API 33 and above, nothing is posted without the POST_NOTIFICATIONS grant. doWork
        // still saves the count, so that reply is not announced later.
        if (Build.VERSION.SDK_INT >= 33 &&
            ContextCompat.checkSelfPermission(ctx, Manifest.permission.POST_NOTIFICATIONS)
            != PackageManager.PERMISSION_GRANTED
        ) return

        val nm = ctx.getSystemService(NotificationManager::class.java)
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(
                NotificationChannel(CHANNEL, "Feedback replies", NotificationManager.IMPORTANCE_DEFAULT)
            )
        }
        // Open the app on the feedback view.
        val open = Intent(ctx, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            putExtra("open_feedback", true)
        }
        val pi = PendingIntent.getActivity(
            ctx, 991, open,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val n = NotificationCompat.Builder(ctx, CHANNEL)
            .setSmallIcon(R.drawable.ic_feedback)
            .setContentTitle(from)
            .setContentText(preview)
            .setStyle(NotificationCompat.BigTextStyle().bigText(preview))
            .setAutoCancel(true)
            .setContentIntent(pi)
            .build()
        // The fixed id 4242 makes each new notification replace the previous one instead of
        // stacking.
        NotificationManagerCompat.from(ctx).notify(4242, n)
    }

    companion object {
        private const val CHANNEL = "feedback_replies"

        fun schedule(ctx: Context) {
            val req = PeriodicWorkRequestBuilder<FeedbackCheckWorker>(30, TimeUnit.MINUTES)
                .setConstraints(
                    Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
                )
                .build()
            // KEEP leaves an already enqueued job in place, so repeated calls to schedule do not
            // restart its period.
            WorkManager.getInstance(ctx).enqueueUniquePeriodicWork(
                "feedback-check", ExistingPeriodicWorkPolicy.KEEP, req
            )
        }
    }
}
