package com.sollaren.androidremotecontrolmcp.services.accessibility

import android.view.accessibility.AccessibilityNodeInfo

/**
 * Edits the text of an editable [AccessibilityNodeInfo] for the type_* tools.
 *
 * Each edit reads the field's current text first, so edits compose; offsets are in characters.
 * Failures (not editable, text to replace not found, field gone) come back as [Result] failures.
 */
interface TypeInputController {
    fun appendText(node: AccessibilityNodeInfo, text: String): Result<Unit>

    /** Inserts [text] at [offset] (0 = start). */
    fun insertText(node: AccessibilityNodeInfo, text: String, offset: Int): Result<Unit>

    /** Replaces the first [search] with [replacement]; a `null` [search] replaces all the text. */
    fun replaceText(node: AccessibilityNodeInfo, search: String?, replacement: String): Result<Unit>

    fun clearText(node: AccessibilityNodeInfo): Result<Unit>
}
