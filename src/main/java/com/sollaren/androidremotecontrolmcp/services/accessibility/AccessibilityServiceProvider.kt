package com.sollaren.androidremotecontrolmcp.services.accessibility

import android.content.Context
import android.view.accessibility.AccessibilityNodeInfo
import android.view.accessibility.AccessibilityWindowInfo

/**
 * Interface for providing access to the Android Accessibility Service.
 * This allows for dependency injection and easier testing.
 */
interface AccessibilityServiceProvider {
    /**
     * Returns the current root accessibility node for the active window,
     * or null if the service is not available.
     */
    fun getRootNode(): AccessibilityNodeInfo?

    /**
     * Returns the context for accessibility operations.
     */
    fun getContext(): Context

    /**
     * Returns whether the accessibility service is currently available.
     */
    fun isReady(): Boolean

    /**
     * Returns screen dimension and density information from the accessibility service.
     */
    fun getScreenInfo(): ScreenInfo

    /**
     * Returns the package name of the app currently in the foreground.
     */
    fun getCurrentPackageName(): String

    /**
     * Returns the accessibility windows currently visible on the device.
     */
    fun getAccessibilityWindows(): List<AccessibilityWindowInfo>

    /**
     * Returns the fully qualified name of the activity in the foreground.
     */
    fun getCurrentActivityName(): String

    /**
     * Clears the framework accessibility node cache, forcing the next [getRootNode]
     * call to query the framework for a fresh tree.
     */
    fun clearFrameworkNodeCache()
}
