package com.sollaren.androidremotecontrolmcp.services.tunnel.arctunnel

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Response body of enrollment. */
@Serializable
data class ArcTunnelEnrollResponse(
    val name: String,
    @SerialName("identity_cert")
    val identityCert: String,
    @SerialName("issue_nonce")
    val issueNonce: String,
)
