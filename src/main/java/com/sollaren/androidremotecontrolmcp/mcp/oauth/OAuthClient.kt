package com.sollaren.androidremotecontrolmcp.mcp.oauth

import kotlinx.serialization.Serializable

/** A client registered through dynamic client registration, shown on the OAuth clients screen. */
@Serializable
data class OAuthClient(
    val clientId: String,
    val clientName: String?,
    val redirectUris: List<String>,
    val createdAtMs: Long,
    val lastUsedAtMs: Long? = null,
    val logoUri: String? = null,
)
