package com.sollaren.androidremotecontrolmcp.services.accessibility

import android.view.accessibility.AccessibilityEvent

/**
 * Converts an MCP tool name (snake_case) to a human-readable display name for notifications.
 *
 * For example, `"view_tree"` → `"View tree"`.
 */
fun formatToolName(toolName: String): String =
    toolName.replace('_', ' ').replaceFirstChar { it.uppercase() }

/**
 * Schedules cache invalidation via [debouncer] when [eventType] warrants it.
 *
 * No-ops when [eventType] does not trigger invalidation or when [debouncer] is null.
 */
internal fun scheduleCacheInvalidationIfNeeded(
    eventType: Int,
    debouncer: CacheInvalidationDebouncer?,
) {
    // The event-type filter runs first, so most events return before the debouncer is even
    // checked.
    if (!triggersCacheInvalidation(eventType)) return
    if (debouncer == null) return
    debouncer.schedule()
}

/**
 * Clears the accessibility node cache immediately.
 *
 * No-ops when [cache] is null.
 */
internal fun invalidateCache(cache: AccessibilityNodeCache?) {
    // A null cache holds nothing to clear, so the call does nothing.
    cache?.clear()
}

/**
 * Returns `true` when [eventType] should trigger a debounced cache invalidation.
 *
 * Only accessibility events that indicate a meaningful UI change are listed;
 * all other event types are ignored to avoid unnecessary invalidations.
 *
 * High-frequency events (TYPE_WINDOW_CONTENT_CHANGED, TYPE_VIEW_SCROLLED) are excluded.
 *
 * Covers:
 * - TYPE_WINDOW_STATE_CHANGED: navigation, fragment swap, dialog appearance
 * - TYPE_WINDOWS_CHANGED: on-screen windows added, removed or changed
 */
internal fun triggersCacheInvalidation(eventType: Int): Boolean =
    when (eventType) {
        // Any type listed here schedules an invalidation every time it fires, so only infrequent
        // window-level events belong in this list.
        AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED,
        AccessibilityEvent.TYPE_WINDOWS_CHANGED,
        -> true
        else -> false
    }
