package com.sollaren.androidremotecontrolmcp.services.accessibility

import android.accessibilityservice.InputMethod
import android.os.Build
import android.os.Bundle
import android.view.accessibility.AccessibilityNodeInfo
import javax.inject.Inject

/**
 * [TypeInputController] that types through the service's input connection when the field has
 * input focus (Android 13+, like a keyboard: the app sees key-by-key edits, undo and IME
 * callbacks), and otherwise sets the whole text with ACTION_SET_TEXT, which every editable field
 * takes. It has no constructor dependencies, so it reaches the service through
 * [McpAccessibilityService.instance].
 */
class TypeInputControllerImpl @Inject constructor() : TypeInputController {
    override fun appendText(node: AccessibilityNodeInfo, text: String) = edit(node) { Edit(it.length, it.length, text) }

    override fun insertText(node: AccessibilityNodeInfo, text: String, offset: Int) =
        edit(node) { current ->
            require(offset in 0..current.length) { "Offset $offset is outside the text (length ${current.length})" }
            Edit(offset, offset, text)
        }

    override fun replaceText(node: AccessibilityNodeInfo, search: String?, replacement: String) =
        edit(node) { current ->
            if (search == null) return@edit Edit(0, current.length, replacement)
            val start = current.indexOf(search)
            require(start >= 0) { "The field does not contain the text to replace" }
            Edit(start, start + search.length, replacement)
        }

    override fun clearText(node: AccessibilityNodeInfo) = edit(node) { Edit(0, it.length, "") }

    /** Replace [start]..[end] of the current text with [text]. */
    private class Edit(val start: Int, val end: Int, val text: String)

    private fun edit(
        node: AccessibilityNodeInfo,
        plan: (String) -> Edit,
    ): Result<Unit> =
        runCatching {
            synchronized(AccessibilityTreeLock.monitor) {
                // The node holds the text of its last refresh; a field typed into since then
                // would otherwise be edited from old text.
                check(node.refresh()) { "The field is no longer on screen" }
                require(node.isEditable) { "The node is not an editable text field" }
                val current = if (node.isShowingHintText) "" else node.text?.toString().orEmpty()
                val edit = plan(current)
                val connection = if (node.isFocused) inputConnection() else null
                if (connection != null) {
                    connection.setSelection(edit.start, edit.end)
                    connection.commitText(edit.text, 1, null)
                } else {
                    val args = Bundle()
                    args.putCharSequence(
                        AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE,
                        current.replaceRange(edit.start, edit.end, edit.text),
                    )
                    check(node.performAction(AccessibilityNodeInfo.ACTION_SET_TEXT, args)) { "The field refused the text" }
                    val cursor = edit.start + edit.text.length
                    val selection = Bundle()
                    selection.putInt(AccessibilityNodeInfo.ACTION_ARGUMENT_SELECTION_START_INT, cursor)
                    selection.putInt(AccessibilityNodeInfo.ACTION_ARGUMENT_SELECTION_END_INT, cursor)
                    node.performAction(AccessibilityNodeInfo.ACTION_SET_SELECTION, selection)
                }
            }
        }

    private fun inputConnection(): InputMethod.AccessibilityInputConnection? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            McpAccessibilityService.instance?.inputMethod?.currentInputConnection
        } else {
            null
        }
}
