package com.sollaren.androidremotecontrolmcp.services.tunnel.arctunnel

import kotlinx.coroutines.flow.StateFlow

/**
 * Core certificate-renewal engine contract for the free end-to-end tunnel tier.
 */
interface ArcTunnelRenewals {
    /** Observable renewal state. */
    val state: StateFlow<ArcTunnelRenewalState>

    /**
     * Renews at tunnel start. Any startup renewal failure is surfaced here and
     * then rethrown so start fails loudly.
     */
    suspend fun renewForStart(identity: ArcTunnelIdentity)

    /** Requests one manual retry. */
    fun retry()

    /** Suspends until a manual retry is requested. */
    suspend fun awaitRetry()

    /** Returns the state to [ArcTunnelRenewalState.Idle]. */
    fun clear()
}
