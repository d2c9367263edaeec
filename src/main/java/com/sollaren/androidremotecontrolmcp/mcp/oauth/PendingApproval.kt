package com.sollaren.androidremotecontrolmcp.mcp.oauth

/** An `/authorize` request waiting for the user to approve or deny it on the phone. */
data class PendingApproval(
    val id: String,
    val clientId: String,
    val clientName: String,
    val redirectUri: String,
    val expiresAtMs: Long,
    val logoUri: String? = null,
)
