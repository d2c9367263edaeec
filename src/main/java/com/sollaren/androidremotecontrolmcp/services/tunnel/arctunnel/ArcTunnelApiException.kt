package com.sollaren.androidremotecontrolmcp.services.tunnel.arctunnel

/**
 * An error response from the tunnel service.
 */
class ArcTunnelApiException(
    val reason: String,
    val retryable: Boolean,
    val retryAfterSec: Long,
    val status: Int,
) : RuntimeException("tunnel service: $reason (status $status)")
