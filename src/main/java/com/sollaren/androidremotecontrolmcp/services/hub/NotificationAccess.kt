package com.sollaren.androidremotecontrolmcp.services.hub

import android.content.Context
import android.database.ContentObserver
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged

/** The secure setting that lists the enabled notification listeners. */
private const val ENABLED_LISTENERS = "enabled_notification_listeners"

/**
 * Whether this app holds notification-listener access, re-read whenever the user changes the
 * enabled listeners. It emits at once, as the registrar's `combine` waits for every source.
 */
fun notificationAccess(context: Context): Flow<Boolean> =
    callbackFlow {
        fun granted() = context.packageName in NotificationManagerCompat.getEnabledListenerPackages(context)
        val observer =
            object : ContentObserver(null) {
                override fun onChange(selfChange: Boolean) {
                    trySend(granted())
                }
            }
        context.contentResolver.registerContentObserver(Settings.Secure.getUriFor(ENABLED_LISTENERS), false, observer)
        trySend(granted())
        awaitClose { context.contentResolver.unregisterContentObserver(observer) }
    }.distinctUntilChanged()
