/*
 * Puts a service URL on the system clipboard as plain text inside a Compose ClipEntry.
 */
package com.sollaren.androidremotecontrolmcp.ui.screens.settings

import android.content.ClipData

import androidx.compose.ui.platform.ClipEntry
import androidx.compose.ui.platform.Clipboard

/**
 * Copies [serviceUrl] to the system clipboard.
 */
internal suspend fun copyServiceUrlToClipboard(
    clipboard: Clipboard,
    serviceUrl: String,
) {
    // The clip carries the label "Service URL" and the URL text unmodified.
    clipboard.setClipEntry(
        ClipEntry(
            ClipData.newPlainText("Service URL", serviceUrl),
        ),
    )
}
