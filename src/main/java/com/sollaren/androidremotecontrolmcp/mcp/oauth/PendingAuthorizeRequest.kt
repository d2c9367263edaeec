package com.sollaren.androidremotecontrolmcp.mcp.oauth

/**
 * A parsed `/authorize` request kept server-side until it is consumed by its id.
 */
data class PendingAuthorizeRequest(
    val clientId: String,
    val redirectUri: String,
    val codeChallenge: String,
    val resource: String,
    val scope: String,
    val state: String,
    // Epoch millis at or after which the pending request counts as expired.
    val expiresAtMs: Long,
)
