package com.sollaren.androidremotecontrolmcp.services.tunnel.arctunnel

import kotlinx.coroutines.flow.StateFlow

/**
 * Shared state for the Certificate Transparency alert. The alert stays set
 * until [dismiss] is called.
 */
interface ArcTunnelCtAlerts {
    /**
     * Null when no alert is set. Holds one alert only: a later raise or restore replaces the
     * current one.
     */
    val alert: StateFlow<ArcTunnelCtAlert?>

    /** Displays an alert AND fires the offline notification. */
    fun raise(alert: ArcTunnelCtAlert)

    /**
     * Displays an alert WITHOUT posting a new notification, e.g. to restore
     * a previously raised alert.
     */
    fun restore(alert: ArcTunnelCtAlert)

    /** Clears the alert AND cancels any outstanding offline notification. */
    fun dismiss()
}
