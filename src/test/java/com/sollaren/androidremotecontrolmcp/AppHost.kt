package com.sollaren.androidremotecontrolmcp

import android.accessibilityservice.AccessibilityService
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityNodeInfo
import android.view.accessibility.AccessibilityNodeProvider
import android.view.accessibility.AccessibilityWindowInfo
import androidx.core.view.children
import com.sollaren.androidremotecontrolmcp.data.model.ServerStatus
import com.sollaren.androidremotecontrolmcp.services.accessibility.McpAccessibilityService
import com.sollaren.androidremotecontrolmcp.services.mcp.McpServerService
import com.sollaren.androidremotecontrolmcp.ui.MainActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.util.ReflectionHelpers

/**
 * The Android host's part of a start under Robolectric: what the system would do for the app
 * (launch its activity, bind the accessibility service the user enabled and show it the windows
 * on screen, run a service started by intent) and a main thread that keeps turning.
 */
class AppHost {
    val app = RuntimeEnvironment.getApplication() as McpApplication
    private var activity: ActivityController<MainActivity>? = null
    private var a11y: ServiceController<McpAccessibilityService>? = null
    private val services = mutableListOf<ServiceController<*>>()

    /** Opens the app from its launcher entry. */
    fun launch(): MainActivity {
        val intent = checkNotNull(app.packageManager.getLaunchIntentForPackage(app.packageName))
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { activity = it }.get()
    }

    /** Binds the accessibility service as the system does once the user enables it. */
    fun enableAccessibility() {
        val service = Robolectric.buildService(McpAccessibilityService::class.java).create()
        AccessibilityService::class.java.getDeclaredMethod("onServiceConnected").apply { isAccessible = true }.invoke(service.get())
        a11y = service
        showWindows()
    }

    /** Runs each service that the app asked the system to start since the last call. */
    fun runStartedServices() {
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: return
            val cls = Class.forName(checkNotNull(intent.component).className).asSubclass(android.app.Service::class.java)
            services += Robolectric.buildService(cls, intent).create().startCommand(0, services.size + 1)
        }
    }

    /** Turns the main thread until [done], running started services and showing the screen. */
    fun turnUntil(
        timeoutMs: Long = Long.MAX_VALUE,
        done: () -> Boolean,
    ) {
        val start = System.currentTimeMillis()
        while (!done()) {
            check(System.currentTimeMillis() - start < timeoutMs) { "Timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            runStartedServices()
            showWindows()
            Thread.sleep(TURN_MS)
        }
    }

    /** The status is the service's, so it counts only once this run started the service. */
    fun awaitServerRunning() =
        turnUntil(SERVER_START_MS) {
            val started = services.any { it.get() is McpServerService }
            val status = McpServerService.serverStatus.value
            check(!started || status !is ServerStatus.Error) { "Server failed: $status" }
            started && status == ServerStatus.Running
        }

    /** Runs [block] off the main thread, turning the main thread until it ends. */
    fun <T> offMain(block: () -> T): T {
        var result: Result<T>? = null
        Thread { result = runCatching(block) }.start()
        turnUntil(CALL_MS) { result != null }
        return result!!.getOrThrow()
    }

    fun close() {
        services.reversed().forEach { it.destroy() }
        a11y?.destroy()
        activity?.pause()?.stop()?.destroy()
    }

    /** The activity's window as the accessibility service reads it: its views and Compose nodes. */
    private fun showWindows() {
        val service = a11y?.get() ?: return
        val decor = activity?.get()?.window?.decorView ?: return
        val window =
            AccessibilityWindowInfo.obtain().apply {
                shadowOf(this).setId(1)
                shadowOf(this).setType(AccessibilityWindowInfo.TYPE_APPLICATION)
                shadowOf(this).setActive(true)
                shadowOf(this).setFocused(true)
                shadowOf(this).setRoot(nodeTree(decor))
            }
        shadowOf(service).setWindows(listOf(window))
    }

    /** Robolectric leaves a node's children bare; these carry their own view's or virtual node's info. */
    private fun nodeTree(
        view: View,
        virtualId: Int = AccessibilityNodeProvider.HOST_VIEW_ID,
    ): AccessibilityNodeInfo {
        val provider = view.accessibilityNodeProvider
        val node = provider?.createAccessibilityNodeInfo(virtualId) ?: view.createAccessibilityNodeInfo().apply { isVisibleToUser = view.isShown }
        val children =
            if (provider != null) {
                (0 until node.childCount).map { nodeTree(view, AccessibilityNodeInfo.getVirtualDescendantId(node.getChild(it).sourceNodeId)) }
            } else {
                (view as? ViewGroup)?.children?.filter { it.isShown }?.map { nodeTree(it) }?.toList().orEmpty()
            }
        ReflectionHelpers.setField(shadowOf(node), "children", ArrayList<AccessibilityNodeInfo>())
        children.forEach { shadowOf(node).addChild(it) }
        return node
    }

    private companion object {
        const val TURN_MS = 50L
        const val SERVER_START_MS = 30_000L
        const val CALL_MS = 30_000L
    }
}
