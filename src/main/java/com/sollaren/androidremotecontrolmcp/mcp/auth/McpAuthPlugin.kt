package com.sollaren.androidremotecontrolmcp.mcp.auth

import com.sollaren.androidremotecontrolmcp.mcp.effectiveBaseUrl
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.createApplicationPlugin
import io.ktor.server.request.path
import io.ktor.server.response.header
import io.ktor.server.response.respond
import java.security.MessageDigest

/**
 * Lets a call through when its path is public, when no auth method is on, or when its bearer is
 * the static token or a live OAuth access token of a still-registered client. Anything else gets
 * 401 with a `WWW-Authenticate` header that points the client at the protected-resource metadata,
 * where OAuth discovery starts.
 */
val McpAuthPlugin =
    createApplicationPlugin("McpAuth", ::McpAuthConfig) {
        val config = pluginConfig
        onCall { call ->
            if (!config.bearerTokenEnabled && !config.oauthEnabled) return@onCall
            if (config.publicPathPrefixes.any { call.request.path().startsWith(it) }) return@onCall
            val baseUrl = effectiveBaseUrl(call, config.publicUrlOverride)
            val token =
                call.request.headers[HttpHeaders.Authorization]
                    ?.takeIf { it.startsWith("Bearer ", ignoreCase = true) }
                    ?.substring("Bearer ".length)
                    ?.trim()
                    .orEmpty()
            val staticMatch =
                config.bearerTokenEnabled && config.bearerToken.isNotEmpty() &&
                    MessageDigest.isEqual(token.toByteArray(), config.bearerToken.toByteArray())
            if (staticMatch || (config.oauthEnabled && token.isNotEmpty() && isLiveAccessToken(config, token, baseUrl))) {
                return@onCall
            }
            call.response.header(
                HttpHeaders.WWWAuthenticate,
                "Bearer resource_metadata=\"$baseUrl/.well-known/oauth-protected-resource\"",
            )
            val error = if (token.isEmpty()) "unauthorized" else "invalid_token"
            call.respond(HttpStatusCode.Unauthorized, AuthErrorResponse(error, "A valid bearer token is required"))
        }
    }

private suspend fun isLiveAccessToken(
    config: McpAuthConfig,
    token: String,
    baseUrl: String,
): Boolean {
    val clientId = config.jwtTokenService?.verifyAccessToken(token, "$baseUrl/mcp") ?: return false
    return config.oauthClientRepository?.findClient(clientId) != null
}
