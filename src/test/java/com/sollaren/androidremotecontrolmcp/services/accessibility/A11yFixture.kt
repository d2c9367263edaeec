package com.sollaren.androidremotecontrolmcp.services.accessibility

import android.accessibilityservice.AccessibilityService
import android.graphics.Rect
import android.view.accessibility.AccessibilityNodeInfo
import android.view.accessibility.AccessibilityWindowInfo
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

/** Builds hand-made screens and a connected [McpAccessibilityService] for the tests. */
class A11yFixture {
    val nodeCache = AccessibilityNodeCacheImpl()
    private val savedLookup = McpAccessibilityService.nodeCacheLookup
    private var controller: ServiceController<McpAccessibilityService>? = null

    /** Creates the service and connects it as the system would once the user enables it. */
    fun connect(): McpAccessibilityService {
        McpAccessibilityService.nodeCacheLookup = { nodeCache }
        val c = Robolectric.buildService(McpAccessibilityService::class.java).create()
        controller = c
        AccessibilityService::class.java.getDeclaredMethod("onServiceConnected").apply { isAccessible = true }.invoke(c.get())
        return c.get()
    }

    fun close() {
        controller?.destroy()
        McpAccessibilityService.nodeCacheLookup = savedLookup
    }

    companion object {
        @Suppress("DEPRECATION", "LongParameterList")
        fun node(
            cls: String,
            bounds: Rect,
            text: String? = null,
            id: String? = null,
            desc: String? = null,
            clickable: Boolean = false,
            visible: Boolean = true,
            vararg children: AccessibilityNodeInfo,
        ): AccessibilityNodeInfo =
            AccessibilityNodeInfo.obtain().apply {
                className = cls
                packageName = "com.example"
                this.text = text
                viewIdResourceName = id
                contentDescription = desc
                setBoundsInScreen(bounds)
                isClickable = clickable
                isVisibleToUser = visible
                isEnabled = true
                children.forEach { shadowOf(this).addChild(it) }
            }

        @Suppress("DEPRECATION")
        fun window(
            id: Int,
            type: Int,
            root: AccessibilityNodeInfo,
            layer: Int = 0,
            active: Boolean = false,
        ): AccessibilityWindowInfo =
            AccessibilityWindowInfo.obtain().apply {
                shadowOf(this).setId(id)
                shadowOf(this).setType(type)
                shadowOf(this).setLayer(layer)
                shadowOf(this).setActive(active)
                shadowOf(this).setFocused(active)
                shadowOf(this).setRoot(root)
            }
    }
}
