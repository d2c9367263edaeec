package com.sollaren.androidremotecontrolmcp.services.update

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.sollaren.androidremotecontrolmcp.R
import com.sollaren.androidremotecontrolmcp.data.model.AvailableUpdate
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/**
 * Posts the "update available" notification; tapping it opens the release URL.
 *
 * The channel is created here, before each post (creating an existing channel is a no-op), so a
 * check run by WorkManager in a fresh process can post without the app having started its UI.
 */
class UpdateNotifierImpl @Inject constructor(
    @ApplicationContext private val context: Context,
) : UpdateNotifier {
    override fun notifyUpdateAvailable(update: AvailableUpdate) {
        // Posting is skipped when POST_NOTIFICATIONS isn't granted; the banner still shows it.
        if (
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        val manager = NotificationManagerCompat.from(context)
        manager.createNotificationChannel(
            NotificationChannel(
                CHANNEL_ID,
                context.getString(R.string.notification_channel_update_name),
                NotificationManager.IMPORTANCE_DEFAULT,
            ),
        )
        val pendingIntent =
            PendingIntent.getActivity(
                context,
                REQUEST_CODE,
                Intent(Intent.ACTION_VIEW, Uri.parse(update.releaseUrl)),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
            )
        val notification =
            NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle(context.getString(R.string.notification_update_available_title))
                .setContentText(
                    context.getString(R.string.notification_update_available_body, update.versionName),
                )
                .setSmallIcon(R.drawable.ic_notification)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build()
        // A fixed id: a newer version's notification replaces an older one.
        manager.notify(NOTIFICATION_ID, notification)
    }

    companion object {
        const val CHANNEL_ID = "update_channel"

        /** 1002, 1004 and 1005 are taken by the other notifiers. */
        const val NOTIFICATION_ID = 1003
        private const val REQUEST_CODE = 3
    }
}
