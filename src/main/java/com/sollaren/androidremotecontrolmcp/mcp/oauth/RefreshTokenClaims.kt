package com.sollaren.androidremotecontrolmcp.mcp.oauth

/**
 * Claims carried by an OAuth refresh token: the client it belongs to and its token id.
 */
data class RefreshTokenClaims(
    val clientId: String,
    val jti: String,
)
