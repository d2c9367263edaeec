package com.sollaren.androidremotecontrolmcp.mcp.auth

import com.sollaren.androidremotecontrolmcp.data.repository.OAuthClientRepository
import com.sollaren.androidremotecontrolmcp.mcp.oauth.JwtTokenService

/**
 * Configuration of [McpAuthPlugin], filled from the server settings when the server starts.
 * OAuth access tokens are checked only when both [jwtTokenService] and [oauthClientRepository]
 * are set.
 */
class McpAuthConfig {
    var bearerTokenEnabled: Boolean = false
    var bearerToken: String = ""
    var oauthEnabled: Boolean = false
    var jwtTokenService: JwtTokenService? = null
    var oauthClientRepository: OAuthClientRepository? = null

    /** Public URL that replaces the request's own scheme and host in the metadata address. */
    var publicUrlOverride: String = ""

    /** Paths served without a token: discovery, registration, the OAuth endpoints. */
    var publicPathPrefixes: List<String> = listOf("/.well-known/", "/register", "/authorize", "/token")
}
