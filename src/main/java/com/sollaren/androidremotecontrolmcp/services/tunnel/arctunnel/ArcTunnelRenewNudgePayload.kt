/*
 * Serializable holder for one nonce string, which decodes as empty when the field is absent.
 */
package com.sollaren.androidremotecontrolmcp.services.tunnel.arctunnel

import kotlinx.serialization.Serializable

@Serializable
data class ArcTunnelRenewNudgePayload(val nonce: String = "")
