package com.sollaren.androidremotecontrolmcp.data.model

/** Lifecycle state of the MCP server, as the service reports it. */
sealed class ServerStatus {
    data object Stopped : ServerStatus()

    data object Starting : ServerStatus()

    data object Running : ServerStatus()

    data object Stopping : ServerStatus()

    data class Error(val message: String) : ServerStatus()
}
