package com.sollaren.androidremotecontrolmcp.services.accessibility

import kotlinx.serialization.Serializable

/**
 * One on-screen window and its parsed node tree ([root]).
 *
 * [type] is a lower-case name such as `application`, `input_method` or `system`; [activityName]
 * is known only for the active application window.
 */
@Serializable
data class WindowData(
    val windowId: Int,
    val type: String,
    val packageName: String? = null,
    val title: String? = null,
    val activityName: String? = null,
    val layer: Int = 0,
    val focused: Boolean = false,
    val root: ElementInfo,
)
