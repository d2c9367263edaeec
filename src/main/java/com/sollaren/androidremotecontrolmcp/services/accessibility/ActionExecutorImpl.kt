package com.sollaren.androidremotecontrolmcp.services.accessibility

import android.accessibilityservice.AccessibilityService
import android.accessibilityservice.GestureDescription
import android.graphics.Path
import android.os.Build
import android.view.accessibility.AccessibilityNodeInfo
import android.view.accessibility.AccessibilityNodeInfo.AccessibilityAction
import android.view.accessibility.AccessibilityWindowInfo
import javax.inject.Inject
import kotlin.coroutines.cancellation.CancellationException
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

/**
 * [ActionExecutor] over the running [McpAccessibilityService].
 *
 * Node ids are looked up in [nodeCache]; a miss or a node gone stale parses the screen again with
 * [treeParser], so an id from an unchanged screen still works after the cache was invalidated.
 */
class ActionExecutorImpl
    @Inject
    constructor(
        private val nodeCache: AccessibilityNodeCache,
        private val treeParser: AccessibilityTreeParser,
    ) : ActionExecutor {
        private val provider = AccessibilityServiceProviderImpl()

        override suspend fun tap(x: Float, y: Float) =
            gesture(TAP_MS) { addStroke(stroke(point(x, y), 0, TAP_MS)) }

        override suspend fun doubleTap(x: Float, y: Float) =
            gesture(TAP_MS * 2 + DOUBLE_TAP_GAP_MS) {
                addStroke(stroke(point(x, y), 0, TAP_MS))
                addStroke(stroke(point(x, y), TAP_MS + DOUBLE_TAP_GAP_MS, TAP_MS))
            }

        override suspend fun longPress(x: Float, y: Float, durationMs: Long) =
            gesture(durationMs) { addStroke(stroke(point(x, y), 0, durationMs)) }

        override suspend fun swipe(x1: Float, y1: Float, x2: Float, y2: Float, durationMs: Long) =
            gesture(durationMs) { addStroke(stroke(line(x1, y1, x2, y2), 0, durationMs)) }

        override suspend fun scroll(direction: ScrollDirection, amount: Float): Result<Unit> {
            val screen = attempt { provider.getScreenInfo() }.getOrElse { return Result.failure(it) }
            val cx = screen.width / 2f
            val cy = screen.height / 2f
            val part = amount.coerceIn(MIN_SCROLL_AMOUNT, MAX_SCROLL_AMOUNT) / 2
            val dx = screen.width * part
            val dy = screen.height * part
            // The finger moves against the scroll: content below comes into view as it goes up.
            return when (direction) {
                ScrollDirection.DOWN -> swipe(cx, cy + dy, cx, cy - dy, ActionExecutor.DEFAULT_SWIPE_MS)
                ScrollDirection.UP -> swipe(cx, cy - dy, cx, cy + dy, ActionExecutor.DEFAULT_SWIPE_MS)
                ScrollDirection.RIGHT -> swipe(cx + dx, cy, cx - dx, cy, ActionExecutor.DEFAULT_SWIPE_MS)
                ScrollDirection.LEFT -> swipe(cx - dx, cy, cx + dx, cy, ActionExecutor.DEFAULT_SWIPE_MS)
            }
        }

        override suspend fun pinch(centerX: Float, centerY: Float, scale: Float, durationMs: Long): Result<Unit> {
            if (scale <= 0f) return Result.failure(IllegalArgumentException("Scale must be positive"))
            val screen = attempt { provider.getScreenInfo() }.getOrElse { return Result.failure(it) }
            // Zooming in starts close and spreads; zooming out starts wide and ends close. Near an
            // edge the span shrinks, so the wide end keeps both fingers on the screen.
            val span = minOf(PINCH_SPAN, minOf(centerX, screen.width - 1 - centerX) / maxOf(scale, 1f / scale))
            val (from, to) = if (scale >= 1f) span to span * scale else span / scale to span
            return gesture(durationMs) {
                addStroke(stroke(line(centerX - from, centerY, centerX - to, centerY), 0, durationMs))
                addStroke(stroke(line(centerX + from, centerY, centerX + to, centerY), 0, durationMs))
            }
        }

        override suspend fun customGesture(strokes: List<GestureStroke>): Result<Unit> {
            if (strokes.isEmpty() || strokes.any { it.points.isEmpty() }) {
                return Result.failure(IllegalArgumentException("Every stroke needs at least one point"))
            }
            if (strokes.size > GestureDescription.getMaxStrokeCount()) {
                return Result.failure(IllegalArgumentException("At most ${GestureDescription.getMaxStrokeCount()} strokes"))
            }
            return gesture(strokes.maxOf { it.startTimeMs + it.durationMs }) {
                strokes.forEach { s ->
                    val path = Path().apply { moveTo(s.points[0].x, s.points[0].y) }
                    s.points.drop(1).forEach { path.lineTo(it.x, it.y) }
                    addStroke(stroke(path, s.startTimeMs, s.durationMs))
                }
            }
        }

        override suspend fun pressBack() = global(AccessibilityService.GLOBAL_ACTION_BACK, "Back")

        override suspend fun pressHome() = global(AccessibilityService.GLOBAL_ACTION_HOME, "Home")

        override suspend fun pressRecents() = global(AccessibilityService.GLOBAL_ACTION_RECENTS, "Recents")

        override suspend fun openNotifications() = global(AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS, "Notifications")

        override suspend fun openQuickSettings() = global(AccessibilityService.GLOBAL_ACTION_QUICK_SETTINGS, "Quick settings")

        override suspend fun lockScreen() = global(AccessibilityService.GLOBAL_ACTION_LOCK_SCREEN, "Lock screen")

        override suspend fun pressKey(key: String): Result<Unit> {
            val name = key.uppercase()
            if (name == "ENTER") return enter()
            val action =
                KEY_ACTIONS[name]
                    ?: return Result.failure(IllegalArgumentException("Unsupported key '$key'; one of ${ActionExecutor.SUPPORTED_KEYS}"))
            if (name.startsWith("DPAD_") && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                return Result.failure(UnsupportedOperationException("DPAD keys need Android 13"))
            }
            return global(action, name)
        }

        override suspend fun dismissKeyboard(): Result<Boolean> =
            attempt {
                val shown = requireService().windows.any { it.type == AccessibilityWindowInfo.TYPE_INPUT_METHOD }
                // Back closes an open keyboard and nothing else; without one it would navigate.
                if (shown) global(AccessibilityService.GLOBAL_ACTION_BACK, "Back").getOrThrow()
                shown
            }

        override suspend fun clickNode(nodeId: String) =
            nodeAction(nodeId, AccessibilityNodeInfo.ACTION_CLICK, "click") { it.isClickable }

        override suspend fun longClickNode(nodeId: String) =
            nodeAction(nodeId, AccessibilityNodeInfo.ACTION_LONG_CLICK, "long-click") { it.isLongClickable }

        override suspend fun focusNode(nodeId: String) =
            nodeAction(nodeId, AccessibilityNodeInfo.ACTION_FOCUS, "focus") { true }

        override suspend fun scrollNode(nodeId: String, direction: ScrollDirection): Result<Unit> =
            attempt {
                val target = findNode(nodeId).selfOrAncestor { it.isScrollable }
                // A directional action, where the node offers one, says exactly where to go;
                // forward/backward is the fallback every scrollable node has.
                val directional =
                    when (direction) {
                        ScrollDirection.UP -> AccessibilityAction.ACTION_SCROLL_UP
                        ScrollDirection.DOWN -> AccessibilityAction.ACTION_SCROLL_DOWN
                        ScrollDirection.LEFT -> AccessibilityAction.ACTION_SCROLL_LEFT
                        ScrollDirection.RIGHT -> AccessibilityAction.ACTION_SCROLL_RIGHT
                    }.id
                val action =
                    when {
                        target.actionList.any { it.id == directional } -> directional
                        direction == ScrollDirection.DOWN || direction == ScrollDirection.RIGHT ->
                            AccessibilityNodeInfo.ACTION_SCROLL_FORWARD
                        else -> AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD
                    }
                val done = synchronized(AccessibilityTreeLock.monitor) { target.performAction(action) }
                check(done) { "Node '$nodeId' did not scroll ${direction.name.lowercase()} (end of content?)" }
            }

        private fun nodeAction(
            nodeId: String,
            action: Int,
            label: String,
            accepts: (AccessibilityNodeInfo) -> Boolean,
        ): Result<Unit> =
            attempt {
                val target = findNode(nodeId).selfOrAncestor(accepts)
                val done = synchronized(AccessibilityTreeLock.monitor) { target.performAction(action) }
                check(done) { "The $label on node '$nodeId' was refused" }
            }

        private fun enter(): Result<Unit> =
            attempt {
                val focused =
                    requireService().findFocus(AccessibilityNodeInfo.FOCUS_INPUT)
                        ?: throw IllegalStateException("No focused input field to press Enter in")
                check(focused.performAction(AccessibilityAction.ACTION_IME_ENTER.id)) { "The field refused Enter" }
            }

        private fun findNode(nodeId: String): AccessibilityNodeInfo {
            nodeCache.get(nodeId)?.node?.takeIf { it.refresh() }?.let { return it }
            check(provider.isReady()) { AccessibilityServiceProviderImpl.NOT_CONNECTED }
            treeParser.captureWindows(provider, nodeCache)
            return nodeCache.get(nodeId)?.node
                ?: throw NoSuchElementException("Node '$nodeId' not found on the current screen; get fresh ids from the screen state")
        }

        /** The nearest of this node and its ancestors that [accepts], else this node itself. */
        private fun AccessibilityNodeInfo.selfOrAncestor(accepts: (AccessibilityNodeInfo) -> Boolean): AccessibilityNodeInfo {
            var node: AccessibilityNodeInfo? = this
            repeat(MAX_ANCESTORS) {
                val current = node ?: return this
                if (accepts(current)) return current
                node = current.parent
            }
            return this
        }

        private fun global(action: Int, label: String): Result<Unit> =
            attempt { check(requireService().performGlobalAction(action)) { "$label action was refused" } }

        /**
         * Dispatches a gesture and waits for the system's verdict. The wait is bounded: a
         * callback that never comes (no display to draw on) must not hang the tool call.
         */
        private suspend fun gesture(
            durationMs: Long,
            build: GestureDescription.Builder.() -> Unit,
        ): Result<Unit> =
            attempt {
                val service = requireService()
                val description = GestureDescription.Builder().apply(build).build()
                val error =
                    withTimeoutOrNull(durationMs + GESTURE_TIMEOUT_MARGIN_MS) {
                        suspendCancellableCoroutine { cont ->
                            val callback =
                                object : AccessibilityService.GestureResultCallback() {
                                    override fun onCompleted(gestureDescription: GestureDescription?) {
                                        if (cont.isActive) cont.resume(COMPLETED)
                                    }

                                    override fun onCancelled(gestureDescription: GestureDescription?) {
                                        if (cont.isActive) cont.resume("Gesture was cancelled")
                                    }
                                }
                            if (!service.dispatchGesture(description, callback, null) && cont.isActive) {
                                cont.resume("Gesture was rejected by the system")
                            }
                        }
                    } ?: "Gesture did not complete within ${durationMs + GESTURE_TIMEOUT_MARGIN_MS} ms"
                check(error == COMPLETED) { error }
            }

        private fun requireService(): McpAccessibilityService =
            McpAccessibilityService.instance ?: throw IllegalStateException(AccessibilityServiceProviderImpl.NOT_CONNECTED)

        private fun stroke(path: Path, start: Long, duration: Long) = GestureDescription.StrokeDescription(path, start, duration)

        private fun point(x: Float, y: Float) = Path().apply { moveTo(x, y) }

        private fun line(x1: Float, y1: Float, x2: Float, y2: Float) =
            Path().apply {
                moveTo(x1, y1)
                lineTo(x2, y2)
            }

        /** Like runCatching, but lets a cancelled call stay cancelled. */
        private inline fun <T> attempt(block: () -> T): Result<T> =
            try {
                Result.success(block())
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Result.failure(e)
            }

        companion object {
            private const val TAP_MS = 50L
            private const val DOUBLE_TAP_GAP_MS = 100L
            private const val GESTURE_TIMEOUT_MARGIN_MS = 5_000L
            private const val PINCH_SPAN = 100f
            private const val MIN_SCROLL_AMOUNT = 0.05f
            private const val MAX_SCROLL_AMOUNT = 0.9f
            private const val MAX_ANCESTORS = 10
            private const val COMPLETED = ""

            private val KEY_ACTIONS =
                mapOf(
                    "BACK" to AccessibilityService.GLOBAL_ACTION_BACK,
                    "HOME" to AccessibilityService.GLOBAL_ACTION_HOME,
                    "RECENTS" to AccessibilityService.GLOBAL_ACTION_RECENTS,
                    "NOTIFICATIONS" to AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS,
                    "QUICK_SETTINGS" to AccessibilityService.GLOBAL_ACTION_QUICK_SETTINGS,
                    "DPAD_UP" to AccessibilityService.GLOBAL_ACTION_DPAD_UP,
                    "DPAD_DOWN" to AccessibilityService.GLOBAL_ACTION_DPAD_DOWN,
                    "DPAD_LEFT" to AccessibilityService.GLOBAL_ACTION_DPAD_LEFT,
                    "DPAD_RIGHT" to AccessibilityService.GLOBAL_ACTION_DPAD_RIGHT,
                    "DPAD_CENTER" to AccessibilityService.GLOBAL_ACTION_DPAD_CENTER,
                )
        }
    }
