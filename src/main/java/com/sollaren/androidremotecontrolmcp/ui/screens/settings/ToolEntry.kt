package com.sollaren.androidremotecontrolmcp.ui.screens.settings

/**
 * Maps a tool name to its display name and parameter entries
 * for the Settings screen Tool Visibility section.
 *
 * @property toolName The MCP tool name used as config key (e.g., "screenshot").
 * @property displayName String resource ID for the human-readable tool name shown in the UI.
 * @property params The list of toggleable parameters for this tool (empty if none).
 */
internal data class ToolEntry(
    val toolName: String,
    val displayName: Int,
    val params: List<ParamEntry> = emptyList(),
)
