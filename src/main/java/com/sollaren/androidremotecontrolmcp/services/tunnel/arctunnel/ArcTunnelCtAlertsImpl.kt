/*
 * Keeps the current CT alert in one singleton-scoped flow that callers watch through a read-only
 * view; raise and dismiss pair each flow change with posting or cancelling the notification, while
 * restore only sets the flow, so a restored alert reappears without a new notification.
 */
package com.sollaren.androidremotecontrolmcp.services.tunnel.arctunnel

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Default [ArcTunnelCtAlerts] backed by a [MutableStateFlow]. */
@Singleton
class ArcTunnelCtAlertsImpl @Inject constructor(
    @param:ApplicationContext private val context: Context,
) : ArcTunnelCtAlerts {
    /**
     * Null means no alert is shown, which is also the starting state.
     */
    private val _alert = MutableStateFlow<ArcTunnelCtAlert?>(null)
    override val alert: StateFlow<ArcTunnelCtAlert?> = _alert.asStateFlow()

    override fun raise(alert: ArcTunnelCtAlert) {
        _alert.value = alert
        // Only the hostname goes to the notifier; the key fingerprint stays in the flow.
        ArcTunnelCtNotifier.post(context, alert.fqdn)
    }

    override fun restore(alert: ArcTunnelCtAlert) {
        _alert.value = alert
    }

    override fun dismiss() {
        _alert.value = null
        ArcTunnelCtNotifier.cancel(context)
    }
}
