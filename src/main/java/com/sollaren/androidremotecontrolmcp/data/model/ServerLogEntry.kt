package com.sollaren.androidremotecontrolmcp.data.model

import kotlinx.serialization.Serializable

/** One entry of the server log, as stored on disk and shown on the log screen. */
@Serializable
data class ServerLogEntry(
    val id: String,
    val timestamp: Long,
    val type: Type,
    val message: String,
    val toolName: String? = null,
    val durationMs: Long? = null,
) {
    enum class Type { SERVER, TOOL_CALL, TUNNEL, AUTH, OAUTH, SETTINGS, CHANNEL, PRIVACY }
}
