package com.sollaren.androidremotecontrolmcp.services.accessibility

import javax.inject.Inject

/**
 * Writes a screen state as compact text for get_screen_state: one line per useful node, which
 * costs a model far fewer tokens than JSON.
 *
 * A node is useful when it carries text, a description or a resource id, or can be acted on;
 * layout-only containers are left out and their children move up a level. A line reads
 * `id Class "text" desc="…" res=name [l,t,r,b] flags`.
 */
class CompactTreeFormatter @Inject constructor() {
    fun format(
        result: MultiWindowResult,
        screenInfo: ScreenInfo,
        options: ScreenStateFormatOptions = ScreenStateFormatOptions(),
    ): String =
        buildString {
            append("screen ${screenInfo.width}x${screenInfo.height} ${screenInfo.densityDpi}dpi ${screenInfo.orientation}\n")
            if (result.degraded) append("note: only the active window could be read\n")
            result.windows.forEach { window ->
                append("window ${window.windowId} ${window.type}")
                window.packageName?.let { append(" $it") }
                window.activityName?.let { append(" activity=${it.substringAfterLast('.')}") }
                window.title?.let { append(" title=${quote(it)}") }
                if (window.focused) append(" focused")
                append('\n')
                appendNode(window.root, 1, options)
            }
        }

    private fun StringBuilder.appendNode(
        node: ElementInfo,
        depth: Int,
        options: ScreenStateFormatOptions,
    ) {
        val shown = (node.visible || options.includeOffscreen) && isUseful(node)
        if (shown) {
            if (options.includeHierarchy) repeat(depth) { append("  ") }
            append(line(node)).append('\n')
        }
        val childDepth = if (shown) depth + 1 else depth
        node.children.forEach { appendNode(it, childDepth, options) }
    }

    private fun isUseful(node: ElementInfo): Boolean =
        node.actionable || !node.text.isNullOrBlank() || !node.contentDescription.isNullOrBlank() || node.resourceId != null

    private fun line(node: ElementInfo): String =
        buildString {
            append(node.id)
            node.className?.let { append(' ').append(it.substringAfterLast('.')) }
            node.text?.takeIf { it.isNotBlank() }?.let { append(' ').append(quote(it)) }
            node.contentDescription?.takeIf { it.isNotBlank() }?.let { append(" desc=").append(quote(it)) }
            node.resourceId?.let { append(" res=").append(it.substringAfter(":id/")) }
            val b = node.bounds
            append(" [${b.left},${b.top},${b.right},${b.bottom}]")
            val flags =
                listOfNotNull(
                    "click".takeIf { node.clickable },
                    "longclick".takeIf { node.longClickable },
                    "scroll".takeIf { node.scrollable },
                    "edit".takeIf { node.editable },
                    (if (node.checked) "checked" else "unchecked").takeIf { node.checkable },
                    "focused".takeIf { node.focused },
                    "selected".takeIf { node.selected },
                    "disabled".takeIf { !node.enabled },
                    "offscreen".takeIf { !node.visible },
                )
            if (flags.isNotEmpty()) append(' ').append(flags.joinToString(","))
        }

    private fun quote(text: String): String = "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\""
}
