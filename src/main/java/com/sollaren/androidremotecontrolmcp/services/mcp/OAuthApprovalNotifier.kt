/*
 * Posts and withdraws a single high-priority notification that tells the operator how many OAuth
 * requests await a decision. Tapping it opens the approval screen. `post` rebuilds the whole
 * notification on each call under one fixed ID, so a new count replaces the old one instead of
 * stacking. `cancel` removes it by that same ID. No state is kept between calls.
 */
package com.sollaren.androidremotecontrolmcp.services.mcp

import android.Manifest
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import com.sollaren.androidremotecontrolmcp.R
import com.sollaren.androidremotecontrolmcp.ui.ApprovalActivity

object OAuthApprovalNotifier {
    /**
     * Stable notification ID for the pending-approval summary. The count is refreshed in place so
     * repeated posts show as a single notification.
     */
    const val NOTIFICATION_ID = 1002

    /**
     * (Re-)post the pending OAuth approval notification with the current pending [count]. Tapping
     * opens [ApprovalActivity].
     *
     * Does nothing when POST_NOTIFICATIONS is not granted.
     *
     * @param context Any context (notifications are app-scoped).
     * @param count The number of requests currently awaiting an operator decision.
     */
    fun post(context: Context, count: Int) {
        val denied = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.POST_NOTIFICATIONS,
        ) != PackageManager.PERMISSION_GRANTED
        // Without the permission the method returns silently, so the caller gets no sign that
        // nothing was shown.
        if (denied) return
        val tapIntent = Intent(context, ApprovalActivity::class.java)
        // Fixed request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent across posts.
        // FLAG_IMMUTABLE stops receivers from altering the intent.
        val pendingIntent = PendingIntent.getActivity(
            context,
            1,
            tapIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        // The count fills the body string's format argument, so a count of 3 is substituted into
        // the text. Auto-cancel dismisses the notification once tapped.
        val notification = NotificationCompat.Builder(context, "oauth_approval_channel")
            .setContentTitle(context.getString(R.string.notification_oauth_approval_title))
            .setContentText(context.getString(R.string.notification_oauth_approval_body, count))
            .setSmallIcon(R.drawable.ic_notification)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_STATUS)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .build()
        // This reuses NOTIFICATION_ID, so it replaces any earlier post.
        NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, notification)
    }

    /** Cancel the pending-approval notification. */
    fun cancel(context: Context) {
        NotificationManagerCompat.from(context).cancel(NOTIFICATION_ID)
    }
}
