package com.sollaren.androidremotecontrolmcp.services.tunnel.arctunnel

/**
 * Free E2E tunnel certificate renewal state. [Failed] is set after an app-start
 * renewal failure.
 */
sealed class ArcTunnelRenewalState {
    /** No certificate operation is active. */
    data object Idle : ArcTunnelRenewalState()

    /** A renewal is in progress. */
    data object Renewing : ArcTunnelRenewalState()

    /** The last renewal failed with [message]. */
    data class Failed(val message: String) : ArcTunnelRenewalState()
}
