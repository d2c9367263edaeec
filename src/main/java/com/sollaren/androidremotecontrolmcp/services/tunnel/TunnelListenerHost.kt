package com.sollaren.androidremotecontrolmcp.services.tunnel

/**
 * The server side that the ARC tunnel's dial-backs reach: a TLS listener on loopback that serves
 * the MCP application with the tunnel's own key and certificate.
 */
interface TunnelListenerHost {
    /**
     * Starts the listener with [material] on [pinnedPort], or on any free port when null, and
     * returns the port bound. [onRequest] runs for every request served.
     */
    fun startTlsListener(
        material: TunnelTlsMaterial,
        pinnedPort: Int?,
        onRequest: () -> Unit,
    ): Int

    /** Stops the listener; does nothing when none runs. */
    fun stopTlsListener()
}
