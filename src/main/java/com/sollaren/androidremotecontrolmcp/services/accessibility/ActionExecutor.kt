package com.sollaren.androidremotecontrolmcp.services.accessibility

import android.graphics.PointF

/** Direction of a scroll, as the content moves into view: DOWN shows what is below. */
enum class ScrollDirection { UP, DOWN, LEFT, RIGHT }

/** One finger of a custom gesture: a path through [points], starting [startTimeMs] in. */
data class GestureStroke(
    val points: List<PointF>,
    val durationMs: Long,
    val startTimeMs: Long = 0,
)

/**
 * Acts on the screen: gestures at coordinates, global actions and actions on node ids.
 *
 * Every action reports its outcome as a [Result] and never throws; a failure's message says what
 * went wrong, for the tool to pass on. Gestures return once the system reports them done.
 */
interface ActionExecutor {
    suspend fun tap(x: Float, y: Float): Result<Unit>

    suspend fun doubleTap(x: Float, y: Float): Result<Unit>

    suspend fun longPress(x: Float, y: Float, durationMs: Long = DEFAULT_LONG_PRESS_MS): Result<Unit>

    suspend fun swipe(x1: Float, y1: Float, x2: Float, y2: Float, durationMs: Long = DEFAULT_SWIPE_MS): Result<Unit>

    /** Scrolls the screen by swiping across its centre over [amount] (0..1) of its size. */
    suspend fun scroll(direction: ScrollDirection, amount: Float = DEFAULT_SCROLL_AMOUNT): Result<Unit>

    /** Two fingers around the centre; [scale] above 1 spreads them (zoom in), below 1 pinches. */
    suspend fun pinch(centerX: Float, centerY: Float, scale: Float, durationMs: Long = DEFAULT_PINCH_MS): Result<Unit>

    suspend fun customGesture(strokes: List<GestureStroke>): Result<Unit>

    suspend fun pressBack(): Result<Unit>

    suspend fun pressHome(): Result<Unit>

    suspend fun pressRecents(): Result<Unit>

    suspend fun openNotifications(): Result<Unit>

    suspend fun openQuickSettings(): Result<Unit>

    suspend fun lockScreen(): Result<Unit>

    /** Presses one of [SUPPORTED_KEYS]. */
    suspend fun pressKey(key: String): Result<Unit>

    /** Hides the soft keyboard; `false` when none was shown. */
    suspend fun dismissKeyboard(): Result<Boolean>

    /** Clicks the node, or its nearest clickable ancestor (a label inside a button). */
    suspend fun clickNode(nodeId: String): Result<Unit>

    suspend fun longClickNode(nodeId: String): Result<Unit>

    /** Gives the node input focus, as before typing into it. */
    suspend fun focusNode(nodeId: String): Result<Unit>

    /** Scrolls the node, or its nearest scrollable ancestor; fails at the end of the content. */
    suspend fun scrollNode(nodeId: String, direction: ScrollDirection): Result<Unit>

    companion object {
        const val DEFAULT_LONG_PRESS_MS = 1000L
        const val DEFAULT_SWIPE_MS = 300L
        const val DEFAULT_PINCH_MS = 400L
        const val DEFAULT_SCROLL_AMOUNT = 0.5f

        /** Keys [pressKey] takes; DPAD keys need Android 13. */
        val SUPPORTED_KEYS =
            listOf(
                "BACK", "HOME", "RECENTS", "NOTIFICATIONS", "QUICK_SETTINGS", "ENTER",
                "DPAD_UP", "DPAD_DOWN", "DPAD_LEFT", "DPAD_RIGHT", "DPAD_CENTER",
            )
    }
}
