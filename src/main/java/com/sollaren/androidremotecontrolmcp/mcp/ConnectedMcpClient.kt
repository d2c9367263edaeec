package com.sollaren.androidremotecontrolmcp.mcp

/**
 * A connected MCP client, identified by its caller id, with an optional name.
 */
data class ConnectedMcpClient(
    val callerId: String,
    val name: String?,
)
