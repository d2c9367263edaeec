package com.sollaren.androidremotecontrolmcp.services.accessibility

import kotlinx.serialization.Serializable

/**
 * Result of a multi-window accessibility tree capture.
 *
 * [windows] holds the captured windows; [degraded] is `true` when the capture
 * could not enumerate all on-screen windows.
 */
@Serializable
data class MultiWindowResult(
    val windows: List<WindowData>,
    val degraded: Boolean = false,
)
