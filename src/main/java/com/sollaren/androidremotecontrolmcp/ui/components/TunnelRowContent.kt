package com.sollaren.androidremotecontrolmcp.ui.components

import com.sollaren.androidremotecontrolmcp.data.model.TunnelEndpoint

/**
 * The body of a tunnel row: a one-liner while provisioning / on failure, or the
 * endpoint list once connected.
 */
sealed interface TunnelRowContent {
    /** Provisioning in progress. */
    data object Loading : TunnelRowContent

    /** Provisioning failed. */
    data class Failed(
        val message: String,
    ) : TunnelRowContent

    /** Tunnel usable; [endpoints] is the endpoint list. */
    data class Connected(
        val endpoints: List<TunnelEndpoint>,
    ) : TunnelRowContent

    /** A renewal is in flight. */
    data object Renewing : TunnelRowContent

    /** Renewal failed. */
    data class RenewalFailed(
        val message: String,
    ) : TunnelRowContent
}
