package com.sollaren.androidremotecontrolmcp.services.accessibility

import kotlinx.serialization.Serializable

/** Screen-coordinate bounds of a node. */
@Serializable
data class BoundsData(
    val left: Int,
    val top: Int,
    val right: Int,
    val bottom: Int,
) {
    val centerX: Int get() = (left + right) / 2
    val centerY: Int get() = (top + bottom) / 2
}

/**
 * One parsed accessibility node, with its [children] as the tree had them.
 *
 * [id] is the node id that tools hand back to act on the node (see [AccessibilityTreeParser]).
 * [text] and [contentDescription] are nullable so privacy filtering can blank them.
 */
@Serializable
data class ElementInfo(
    val id: String,
    val className: String? = null,
    val text: String? = null,
    val contentDescription: String? = null,
    val resourceId: String? = null,
    val bounds: BoundsData,
    val clickable: Boolean = false,
    val longClickable: Boolean = false,
    val scrollable: Boolean = false,
    val editable: Boolean = false,
    val focusable: Boolean = false,
    val focused: Boolean = false,
    val checkable: Boolean = false,
    val checked: Boolean = false,
    val selected: Boolean = false,
    val enabled: Boolean = true,
    val visible: Boolean = true,
    val children: List<ElementInfo> = emptyList(),
) {
    /** Whether a tool can act on the node itself. */
    val actionable: Boolean get() = clickable || longClickable || scrollable || editable || checkable

    /** This node and all its descendants, depth first. */
    fun flatten(): Sequence<ElementInfo> = sequence {
        yield(this@ElementInfo)
        children.forEach { yieldAll(it.flatten()) }
    }
}
