package com.sollaren.androidremotecontrolmcp.services.accessibility

import android.content.Context
import android.os.Build
import android.util.DisplayMetrics
import android.view.WindowManager
import android.view.accessibility.AccessibilityNodeInfo
import android.view.accessibility.AccessibilityWindowInfo
import javax.inject.Inject

/**
 * [AccessibilityServiceProvider] over the running [McpAccessibilityService], reached through its
 * companion [McpAccessibilityService.instance] since the system, not Hilt, creates the service.
 * Without a connected service [getContext] and [getScreenInfo] throw; callers check [isReady].
 */
class AccessibilityServiceProviderImpl @Inject constructor() : AccessibilityServiceProvider {
    private val service: McpAccessibilityService? get() = McpAccessibilityService.instance

    override fun getRootNode(): AccessibilityNodeInfo? = service?.rootInActiveWindow

    override fun getContext(): Context = service ?: throw IllegalStateException(NOT_CONNECTED)

    override fun isReady(): Boolean = service != null

    @Suppress("DEPRECATION")
    override fun getScreenInfo(): ScreenInfo {
        val context = getContext()
        // The real metrics include the system bars, which gestures may reach.
        val metrics = DisplayMetrics()
        (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getRealMetrics(metrics)
        return ScreenInfo(
            width = metrics.widthPixels,
            height = metrics.heightPixels,
            densityDpi = metrics.densityDpi,
            orientation =
                if (metrics.widthPixels > metrics.heightPixels) {
                    ScreenInfo.ORIENTATION_LANDSCAPE
                } else {
                    ScreenInfo.ORIENTATION_PORTRAIT
                },
        )
    }

    override fun getCurrentPackageName(): String =
        service?.currentPackageName?.ifEmpty { null }
            ?: getRootNode()?.packageName?.toString().orEmpty()

    override fun getAccessibilityWindows(): List<AccessibilityWindowInfo> = service?.windows.orEmpty()

    override fun getCurrentActivityName(): String = service?.currentActivityName.orEmpty()

    override fun clearFrameworkNodeCache() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            service?.clearCache()
        }
    }

    companion object {
        const val NOT_CONNECTED = "Accessibility service not connected"
    }
}
