package com.sollaren.androidremotecontrolmcp.data.model

/**
 * Sealed class representing the current state of the tunnel connection.
 */
sealed class TunnelStatus {
    /** Tunnel is not connected. */
    data object Disconnected : TunnelStatus()

    /** Tunnel is attempting to connect. */
    data object Connecting : TunnelStatus()

    /** Tunnel is connected with the given endpoints. */
    data class Connected(
        val endpoints: List<TunnelEndpoint>,
        val providerType: TunnelProviderType,
    ) : TunnelStatus()

    /** Tunnel connection failed or an error occurred. */
    data class Error(val message: String) : TunnelStatus()
}
