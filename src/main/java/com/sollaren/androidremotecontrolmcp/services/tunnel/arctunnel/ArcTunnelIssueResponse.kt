/*
 * Holds the identity and public certificates decoded from snake_case JSON keys.
 */
package com.sollaren.androidremotecontrolmcp.services.tunnel.arctunnel

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A payload with no ca key still decodes, leaving ca as an empty string.
 */
@Serializable
internal data class ArcTunnelIssueResponse(
    @SerialName("identity_cert") val identityCert: String,
    @SerialName("public_cert") val publicCert: String,
    val ca: String = "",
)
