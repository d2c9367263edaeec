package com.sollaren.androidremotecontrolmcp.services.channel

import android.app.Notification
import android.service.notification.StatusBarNotification
import com.sollaren.androidremotecontrolmcp.data.model.ChannelEvent
import com.sollaren.androidremotecontrolmcp.data.model.EventChannelConfig
import com.sollaren.androidremotecontrolmcp.privacy.PrivacyToolGate
import com.sollaren.androidremotecontrolmcp.services.notifications.McpNotificationListenerService
import java.time.Instant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Notification events: each notification the listener sees posted by an app the filter allows,
 * with its title and text passed through privacy mode (a notification privacy mode can't check is
 * not sent). The app's own notifications are left out, so the channel's status doesn't feed itself.
 */
internal class NotificationEventSource(
    private val ownPackage: String,
    private val scope: CoroutineScope,
    private val privacyToolGate: PrivacyToolGate,
    private val onEvent: (ChannelEvent) -> Unit,
) {
    @Volatile private var config: EventChannelConfig.NotificationsSource? = null

    fun configure(notifications: EventChannelConfig.NotificationsSource) {
        config = notifications.takeIf { it.enabled }
        McpNotificationListenerService.postedListener = if (config != null) ::onPosted else null
    }

    fun stop() {
        config = null
        McpNotificationListenerService.postedListener = null
    }

    private fun onPosted(sbn: StatusBarNotification) {
        val filter = config ?: return
        if (sbn.packageName == ownPackage || !filter.allows(sbn.packageName)) return
        val extras = sbn.notification.extras
        scope.launch {
            val (title, text) =
                runCatching {
                    privacyToolGate.texts(
                    listOf(
                        extras.getCharSequence(Notification.EXTRA_TITLE)?.toString() to "title",
                        extras.getCharSequence(Notification.EXTRA_TEXT)?.toString() to "text",
                    ),
                )
                }.getOrNull() ?: return@launch
            onEvent(
                ChannelEvent(
                    "notification_posted",
                    Instant.ofEpochMilli(sbn.postTime).toString(),
                    buildJsonObject {
                        put("package", sbn.packageName)
                        put("title", title)
                        put("text", text)
                    },
                ),
            )
        }
    }
}
