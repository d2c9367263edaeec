/*
 * Puts text on the Compose clipboard as a plain-text clip, then shows a short toast; as a suspend
 * function it must run inside a coroutine.
 */
package com.sollaren.androidremotecontrolmcp.ui.screens

import android.content.ClipData
import android.content.Context
import android.widget.Toast

import androidx.compose.ui.platform.ClipEntry
import androidx.compose.ui.platform.Clipboard

private suspend fun copyServerDetailsToClipboard(clipboard: Clipboard, text: String, context: Context, copiedToClipboardMessage: String) {
    val clipData = ClipData.newPlainText("Server details", text)
    val clipEntry = ClipEntry(clipData)
    // setClipEntry suspends, so the toast appears only after the clip has been set.
    clipboard.setClipEntry(clipEntry)
    Toast.makeText(context, copiedToClipboardMessage, Toast.LENGTH_SHORT).show()
}
