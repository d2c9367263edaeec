package com.sollaren.androidremotecontrolmcp.services.accessibility

import android.view.accessibility.AccessibilityNodeInfo

/**
 * The live [node] captured under a node id when the tree was parsed, so node-id actions run
 * without walking the tree again. [windowId] tells which window it came from.
 */
data class CachedNode(
    val node: AccessibilityNodeInfo,
    val windowId: Int,
)
