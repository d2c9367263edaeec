/*
 * Groups tool entries under an integer header value.
 */
package com.sollaren.androidremotecontrolmcp.ui.screens.settings

internal data class ToolCategory(val header: Int, val tools: List<ToolEntry>)
