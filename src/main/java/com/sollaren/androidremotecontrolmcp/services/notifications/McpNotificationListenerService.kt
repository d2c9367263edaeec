package com.sollaren.androidremotecontrolmcp.services.notifications

import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification

/**
 * The listener the system binds once the user grants notification access. Only a listener may
 * read, dismiss or snooze other apps' notifications, so [NotificationProviderImpl] reaches the
 * connected instance through [connected].
 */
class McpNotificationListenerService : NotificationListenerService() {
    override fun onListenerConnected() {
        connected = this
    }

    override fun onNotificationPosted(sbn: StatusBarNotification) {
        postedListener?.invoke(sbn)
    }

    override fun onListenerDisconnected() {
        if (connected === this) connected = null
    }

    override fun onDestroy() {
        if (connected === this) connected = null
        super.onDestroy()
    }

    companion object {
        /** The bound listener, or null while access is not granted or the system has unbound it. */
        @Volatile
        var connected: McpNotificationListenerService? = null
            private set

        /** Told of every notification posted while set: the event channel's notification source. */
        @Volatile
        var postedListener: ((StatusBarNotification) -> Unit)? = null
    }
}
