package com.sollaren.androidremotecontrolmcp.services.accessibility

/**
 * Options controlling what extra fields are included in the screen state output
 * and how the view hierarchy is serialized.
 *
 * @property includeOffscreen Whether to include offscreen elements in output
 * @property includeHierarchy Whether to show parent-child hierarchy indentation
 */
data class ScreenStateFormatOptions(
    val includeOffscreen: Boolean = true,
    val includeHierarchy: Boolean = true,
)
