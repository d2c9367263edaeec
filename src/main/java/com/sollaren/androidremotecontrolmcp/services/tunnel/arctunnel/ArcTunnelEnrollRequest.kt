package com.sollaren.androidremotecontrolmcp.services.tunnel.arctunnel

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Request body for enrollment.
 */
@Serializable
data class ArcTunnelEnrollRequest(
    val nonce: String,
    @SerialName("attestation_chain")
    val attestationChain: String,
    @SerialName("identity_csr")
    val identityCsr: String,
)
