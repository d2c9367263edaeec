package com.sollaren.androidremotecontrolmcp.services.accessibility

import com.sollaren.androidremotecontrolmcp.mcp.tools.ToolCallIndicator

/**
 * Default [ToolCallIndicator] backed by the accessibility service's indicator overlay.
 *
 * Delegates to the static companion methods on [McpAccessibilityService]. The [enabled]
 * flag is `@Volatile` for safe reads from multiple threads.
 */
class AccessibilityToolCallIndicator : ToolCallIndicator {

    /** Read/write from multiple threads. */
    @Volatile
    private var enabled: Boolean = true

    override fun onToolCallStarted(toolName: String) {
        if (enabled) {
            McpAccessibilityService.showToolCallIndicator(toolName)
        }
    }

    override fun onToolCallFinished(toolName: String) {
        // Not gated on enabled: finishing a call always clears the overlay, whatever the flag is
        // now.
        McpAccessibilityService.hideToolCallIndicator()
    }

    override fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
        // Disabling also hides an indicator already on screen from a call still running.
        if (!enabled) {
            McpAccessibilityService.hideToolCallIndicator()
        }
    }
}
