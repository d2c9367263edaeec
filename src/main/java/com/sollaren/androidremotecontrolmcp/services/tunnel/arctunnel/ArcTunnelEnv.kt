package com.sollaren.androidremotecontrolmcp.services.tunnel.arctunnel

import com.sollaren.androidremotecontrolmcp.data.model.ServerConfig

/**
 * A deployment environment: the baseAddress the endpoint hosts derive from, plus optional
 * verification material.
 *
 * [edgeOverride]/[trustedCaPem] are non-empty only when built from the config in debug mode.
 */
data class ArcTunnelEnv(
    val baseAddress: String,
    val edgeOverride: String = "",
    val trustedCaPem: String = "",
) {
    /** Derived endpoint hosts. */
    val hosts: ArcTunnelHosts = ArcTunnelHosts(baseAddress)

    companion object {
        /** The environment carried by [config]: its baseAddress, plus the verification material when [debug]. */
        fun from(
            config: ServerConfig,
            debug: Boolean = false,
        ): ArcTunnelEnv =
            if (debug) {
                // Debug mode is the only path that carries the edge override and trusted CA from
                // the config.
                ArcTunnelEnv(
                    baseAddress = config.arcTunnelBaseAddress,
                    edgeOverride = config.arcTunnelEdgeOverride,
                    trustedCaPem = config.arcTunnelTrustedCaPem,
                )
            } else {
                // Outside debug, any override or CA set in the config is dropped and both stay
                // empty.
                ArcTunnelEnv(baseAddress = config.arcTunnelBaseAddress)
            }
    }
}
