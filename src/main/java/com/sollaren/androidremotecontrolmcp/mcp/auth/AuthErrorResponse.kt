package com.sollaren.androidremotecontrolmcp.mcp.auth

import kotlinx.serialization.Serializable

/** Error response body for authentication failures. */
@Serializable
data class AuthErrorResponse(
    val error: String,
    val message: String,
)
