package com.sollaren.androidremotecontrolmcp.mcp

import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.server.application.Application
import io.ktor.server.application.install
import io.ktor.server.plugins.cors.routing.CORS

/**
 * Lets browser-based MCP clients call the server from any origin with the MCP and auth headers,
 * and read the headers a client needs back.
 */
fun Application.configureCors() {
    install(CORS) {
        anyHost()
        allowMethod(HttpMethod.Get)
        allowMethod(HttpMethod.Post)
        allowMethod(HttpMethod.Delete)
        allowMethod(HttpMethod.Options)
        allowHeader(HttpHeaders.Authorization)
        allowHeader(HttpHeaders.ContentType)
        allowHeader("Mcp-Session-Id")
        allowHeader("Mcp-Protocol-Version")
        allowHeader("Last-Event-ID")
        exposeHeader("Mcp-Session-Id")
        exposeHeader(HttpHeaders.WWWAuthenticate)
    }
}
