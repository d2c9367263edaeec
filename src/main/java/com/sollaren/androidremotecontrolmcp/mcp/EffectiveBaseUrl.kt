package com.sollaren.androidremotecontrolmcp.mcp

import io.ktor.server.application.ApplicationCall
import io.ktor.server.plugins.origin

/**
 * The base URL clients reach this server at, for links and OAuth metadata: the configured public
 * URL when set (a tunnel's address), else the scheme, host and port the request was sent to.
 */
fun effectiveBaseUrl(
    call: ApplicationCall,
    publicUrlOverride: String,
): String {
    if (publicUrlOverride.isNotBlank()) return publicUrlOverride.trimEnd('/')
    val origin = call.request.origin
    val defaultPort = if (origin.scheme == "https") 443 else 80
    val port = if (origin.serverPort == defaultPort) "" else ":${origin.serverPort}"
    return "${origin.scheme}://${origin.serverHost}$port"
}
