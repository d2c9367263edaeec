package com.sollaren.androidremotecontrolmcp.services.notifications

import android.app.Notification
import android.app.NotificationManager
import android.app.RemoteInput
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.service.notification.StatusBarNotification
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/** [NotificationProvider] on [McpNotificationListenerService]. */
class NotificationProviderImpl
    @Inject
    constructor(
        @ApplicationContext private val context: Context,
    ) : NotificationProvider {
        override fun list(): Result<List<NotificationInfo>> =
            runCatching {
                listener().activeNotifications.orEmpty().map { sbn ->
                    val extras = sbn.notification.extras
                    NotificationInfo(
                        key = sbn.key,
                        packageName = sbn.packageName,
                        title = extras.getCharSequence(Notification.EXTRA_TITLE)?.toString(),
                        text = extras.getCharSequence(Notification.EXTRA_TEXT)?.toString(),
                        postTimeMs = sbn.postTime,
                        actions =
                            sbn.notification.actions.orEmpty().map {
                                NotificationActionInfo(it.title?.toString().orEmpty(), it.remoteInputs.orEmpty().isNotEmpty())
                            },
                    )
                }
            }

        override fun open(key: String): Result<Unit> =
            runCatching {
                val intent = find(key).notification.contentIntent ?: throw IllegalArgumentException("Notification '$key' has no tap action")
                intent.send()
            }

        override fun dismiss(key: String): Result<Unit> =
            runCatching {
                find(key)
                listener().cancelNotification(key)
            }

        override fun snooze(
            key: String,
            durationMs: Long,
        ): Result<Unit> =
            runCatching {
                find(key)
                listener().snoozeNotification(key, durationMs)
            }

        override fun performAction(
            key: String,
            actionIndex: Int,
        ): Result<Unit> = runCatching { action(find(key), actionIndex).actionIntent.send() }

        override fun reply(
            key: String,
            text: String,
            actionIndex: Int?,
        ): Result<Unit> =
            runCatching {
                val sbn = find(key)
                val action =
                    if (actionIndex != null) {
                        action(sbn, actionIndex)
                    } else {
                        sbn.notification.actions.orEmpty().firstOrNull { !it.remoteInputs.isNullOrEmpty() }
                            ?: throw IllegalArgumentException("Notification '$key' has no reply action")
                    }
                val inputs = action.remoteInputs ?: throw IllegalArgumentException("Action $actionIndex takes no reply")
                // Every input of the action gets the text, as when the user types into the reply field.
                val results = Bundle().apply { inputs.forEach { putCharSequence(it.resultKey, text) } }
                val fillIn = Intent().also { RemoteInput.addResultsToIntent(inputs, it, results) }
                action.actionIntent.send(context, 0, fillIn)
            }

        private fun listener(): McpNotificationListenerService {
            val component = ComponentName(context, McpNotificationListenerService::class.java)
            if (context.getSystemService(NotificationManager::class.java)?.isNotificationListenerAccessGranted(component) != true) {
                throw SecurityException(
                    "Notification access not granted. Enable it for the app in Android Settings > Notification access.",
                )
            }
            return McpNotificationListenerService.connected
                ?: throw IllegalStateException("The notification listener is not connected yet; try again shortly")
        }

        private fun find(key: String): StatusBarNotification =
            listener().activeNotifications.orEmpty().firstOrNull { it.key == key }
                ?: throw IllegalArgumentException("No notification with key '$key'")

        private fun action(
            sbn: StatusBarNotification,
            index: Int,
        ): Notification.Action =
            sbn.notification.actions?.getOrNull(index)
                ?: throw IllegalArgumentException("Notification '${sbn.key}' has no action $index")
    }
