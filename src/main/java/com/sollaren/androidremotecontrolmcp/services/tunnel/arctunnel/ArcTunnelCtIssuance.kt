package com.sollaren.androidremotecontrolmcp.services.tunnel.arctunnel

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A single certificate issuance record for the hostname under monitoring.
 */
@Serializable
data class ArcTunnelCtIssuance(
    val id: String,
    @SerialName("pubkey_sha256") val pubkeySha256: String = "",
    @SerialName("not_after") val notAfter: String = "",
)
