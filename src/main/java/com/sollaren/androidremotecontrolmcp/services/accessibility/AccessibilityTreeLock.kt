package com.sollaren.androidremotecontrolmcp.services.accessibility

/**
 * Global lock that serializes accessibility tree operations.
 *
 * Code that reads, traverses, or mutates the accessibility node tree acquires
 * [monitor] via `synchronized` for the duration of the operation.
 */
object AccessibilityTreeLock {
    /** The monitor to synchronize on. */
    val monitor = Any()
}
