/*
 * Turns a certificate-transparency alert into a high-priority system notification that opens
 * MainActivity when tapped, and removes it again. Post and cancel share one fixed id, so a repeat
 * post replaces the earlier notification instead of stacking, and cancel clears whichever one was
 * last posted.
 */
package com.sollaren.androidremotecontrolmcp.services.tunnel.arctunnel

import android.Manifest
import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.sollaren.androidremotecontrolmcp.R
import com.sollaren.androidremotecontrolmcp.ui.MainActivity

/**
 * Posts and cancels the "possible compromise" notification for the Arc Tunnel
 * certificate-transparency alert ([ArcTunnelCtAlerts]), on its own notification id.
 *
 * Reads no transport state at all (the alert carries the FQDN).
 */
object ArcTunnelCtNotifier {
    const val NOTIFICATION_ID = 1004

    // Request code of the tap intent.
    private const val REQUEST_CODE = 4

    fun post(
        context: Context,
        fqdn: String,
    ) {
        // Without the notification permission the post is silently dropped, with nothing queued or
        // retried, so a later call must post again.
        if (
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        val intent = Intent(context, MainActivity::class.java)
        // FLAG_UPDATE_CURRENT lets repeat posts reuse one PendingIntent for this request code, and
        // FLAG_IMMUTABLE stops the receiver from altering the intent.
        val pendingIntent =
            PendingIntent.getActivity(
                context,
                REQUEST_CODE,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
            )
        // Auto-cancel removes the notification once tapped, and the FQDN fills the body text's
        // format argument.
        val notification: Notification =
            NotificationCompat.Builder(context, "arc_tunnel_alert_channel")
                .setContentTitle(context.getString(R.string.notification_arc_tunnel_ct_title))
                .setContentText(context.getString(R.string.notification_arc_tunnel_ct_body, fqdn))
                .setSmallIcon(R.drawable.ic_notification)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_ERROR)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build()
        NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, notification)
    }

    fun cancel(context: Context) {
        NotificationManagerCompat.from(context).cancel(NOTIFICATION_ID)
    }
}
