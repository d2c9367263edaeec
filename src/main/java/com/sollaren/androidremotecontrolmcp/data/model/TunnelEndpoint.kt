package com.sollaren.androidremotecontrolmcp.data.model

/**
 * Represents a single tunnel endpoint URL exposed by the tunnel provider.
 *
 * @property url The public URL for this endpoint (e.g. "https://relay.example.com:12345")
 * @property valid Whether the endpoint is valid
 */
data class TunnelEndpoint(
    val url: String,
    val valid: Boolean,
)
