package com.sollaren.androidremotecontrolmcp.services.tunnel.arctunnel

import kotlinx.serialization.Serializable

/** Nonce returned by the server. */
@Serializable
data class ArcTunnelNonceResponse(
    val nonce: String,
)
