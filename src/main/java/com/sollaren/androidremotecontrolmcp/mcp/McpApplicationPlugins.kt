package com.sollaren.androidremotecontrolmcp.mcp

import com.sollaren.androidremotecontrolmcp.mcp.auth.McpAuthConfig
import com.sollaren.androidremotecontrolmcp.mcp.auth.McpAuthPlugin
import io.ktor.serialization.kotlinx.json.json
import io.ktor.server.application.Application
import io.ktor.server.application.install
import io.ktor.server.plugins.contentnegotiation.ContentNegotiation
import io.modelcontextprotocol.kotlin.sdk.types.McpJson

/**
 * Installa il set di plugin comune: negoziazione del contenuto JSON, CORS e autenticazione
 * configurata da [configureAuth].
 */
fun Application.installMcpBasePlugins(configureAuth: McpAuthConfig.() -> Unit) {
    // Uses the SDK's McpJson so bodies are encoded with the same settings as the MCP types.
    install(ContentNegotiation) { json(McpJson) }
    configureCors()
    // The auth setup runs inside this plugin's configuration block.
    install(McpAuthPlugin) { configureAuth() }
}
