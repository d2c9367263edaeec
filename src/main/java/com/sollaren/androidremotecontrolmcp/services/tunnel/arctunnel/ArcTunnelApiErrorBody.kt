package com.sollaren.androidremotecontrolmcp.services.tunnel.arctunnel

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Tunnel service error body: `{"reason":"<reason>","retryable":<bool>,"retry_after_seconds":<sec>}`.
 * Defaults let any field be missing.
 */
@Serializable
data class ArcTunnelApiErrorBody(
    val reason: String = "",
    val retryable: Boolean = false,
    @SerialName("retry_after_seconds") val retryAfterSeconds: Long = 0,
)
