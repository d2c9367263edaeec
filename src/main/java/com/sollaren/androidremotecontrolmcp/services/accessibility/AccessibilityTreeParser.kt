package com.sollaren.androidremotecontrolmcp.services.accessibility

import android.graphics.Rect
import android.view.accessibility.AccessibilityNodeInfo
import android.view.accessibility.AccessibilityWindowInfo
import javax.inject.Inject

/**
 * Turns the live accessibility windows into [WindowData] trees with node ids.
 *
 * A node id is derived from the window, the child-index path, the class, the resource id and
 * the bounds, so parsing an unchanged screen gives the same ids again (a cache miss can re-find
 * a node by parsing anew), while a node that moved or was replaced gets a new id and a stale id
 * fails instead of hitting another node.
 */
class AccessibilityTreeParser @Inject constructor() {
    /**
     * Parses the current screen through [provider] and publishes its nodes to [nodeCache]; the
     * one call the node tools make before they resolve or act on ids.
     */
    fun captureWindows(
        provider: AccessibilityServiceProvider,
        nodeCache: AccessibilityNodeCache,
    ): MultiWindowResult {
        val nodes = HashMap<String, CachedNode>()
        val result =
            synchronized(AccessibilityTreeLock.monitor) {
                parseWindows(
                    provider.getAccessibilityWindows(),
                    provider.getRootNode(),
                    provider.getCurrentActivityName(),
                    nodes,
                )
            }
        nodeCache.populate(nodes)
        return result
    }

    /**
     * Parses [windows] (top layer first) into [nodes]. When no window can be read, only
     * [activeRoot] is parsed and the result is marked degraded. Accessibility overlays are
     * skipped: they hold this app's own tool-call indicator, not the screen.
     */
    fun parseWindows(
        windows: List<AccessibilityWindowInfo>,
        activeRoot: AccessibilityNodeInfo?,
        activityName: String,
        nodes: MutableMap<String, CachedNode>,
    ): MultiWindowResult {
        val parsed =
            windows
                .filter { it.type != AccessibilityWindowInfo.TYPE_ACCESSIBILITY_OVERLAY }
                .sortedByDescending { it.layer }
                .mapNotNull { window ->
                    val root = window.root ?: return@mapNotNull null
                    WindowData(
                        windowId = window.id,
                        type = typeName(window.type),
                        packageName = root.packageName?.toString(),
                        title = window.title?.toString(),
                        activityName = activityName.takeIf { window.isActive && it.isNotEmpty() },
                        layer = window.layer,
                        focused = window.isFocused,
                        root = parseNode(root, window.id, "0", 0, nodes),
                    )
                }
        if (parsed.isNotEmpty()) return MultiWindowResult(parsed)
        val root = activeRoot ?: return MultiWindowResult(emptyList(), degraded = true)
        val window =
            WindowData(
                windowId = root.windowId,
                type = typeName(AccessibilityWindowInfo.TYPE_APPLICATION),
                packageName = root.packageName?.toString(),
                activityName = activityName.ifEmpty { null },
                focused = true,
                root = parseNode(root, root.windowId, "0", 0, nodes),
            )
        return MultiWindowResult(listOf(window), degraded = true)
    }

    private fun parseNode(
        node: AccessibilityNodeInfo,
        windowId: Int,
        path: String,
        depth: Int,
        nodes: MutableMap<String, CachedNode>,
    ): ElementInfo {
        val rect = Rect()
        node.getBoundsInScreen(rect)
        val id = uniqueId("$windowId/$path/${node.className}/${node.viewIdResourceName}/${rect.flattenToString()}", nodes)
        nodes[id] = CachedNode(node, windowId)
        // The depth cap keeps a cyclic or absurdly deep tree from overflowing the stack.
        val children =
            if (depth >= MAX_DEPTH) {
                emptyList()
            } else {
                (0 until node.childCount).mapNotNull { index ->
                    node.getChild(index)?.let { parseNode(it, windowId, "$path.$index", depth + 1, nodes) }
                }
            }
        return ElementInfo(
            id = id,
            className = node.className?.toString(),
            text = node.text?.toString()?.takeUnless { node.isShowingHintText },
            contentDescription = node.contentDescription?.toString(),
            resourceId = node.viewIdResourceName,
            bounds = BoundsData(rect.left, rect.top, rect.right, rect.bottom),
            clickable = node.isClickable,
            longClickable = node.isLongClickable,
            scrollable = node.isScrollable,
            editable = node.isEditable,
            focusable = node.isFocusable,
            focused = node.isFocused,
            checkable = node.isCheckable,
            checked = @Suppress("DEPRECATION") node.isChecked,
            selected = node.isSelected,
            enabled = node.isEnabled,
            visible = node.isVisibleToUser,
            children = children,
        )
    }

    /** A hash of [key]; a colliding hash gets a suffix, so ids stay unique within one parse. */
    private fun uniqueId(
        key: String,
        nodes: Map<String, CachedNode>,
    ): String {
        val base = "node_" + Integer.toHexString(key.hashCode())
        var id = base
        var n = 1
        while (id in nodes) id = "${base}_${n++}"
        return id
    }

    private fun typeName(type: Int): String =
        when (type) {
            AccessibilityWindowInfo.TYPE_APPLICATION -> "application"
            AccessibilityWindowInfo.TYPE_INPUT_METHOD -> "input_method"
            AccessibilityWindowInfo.TYPE_SYSTEM -> "system"
            AccessibilityWindowInfo.TYPE_SPLIT_SCREEN_DIVIDER -> "split_screen_divider"
            else -> "other"
        }

    companion object {
        private const val MAX_DEPTH = 100
    }
}
