/*
 * Defines screen capture as suspend calls that return either ScreenshotData or a Bitmap inside
 * Result, with optional size limits.
 */
package com.sollaren.androidremotecontrolmcp.services.screencapture

import android.graphics.Bitmap
import com.sollaren.androidremotecontrolmcp.data.model.ScreenshotData

interface ScreenCaptureProvider {
    companion object {
        /**
         * Quality applied when a caller passes none to captureScreenshot.
         */
        const val DEFAULT_QUALITY = 80
    }

    suspend fun captureScreenshot(
        quality: Int = DEFAULT_QUALITY,
        maxWidth: Int? = null,
        maxHeight: Int? = null,
    ): Result<ScreenshotData>

    suspend fun captureScreenshotBitmap(
        maxWidth: Int? = null,
        maxHeight: Int? = null,
    ): Result<Bitmap>

    val isScreenCaptureAvailable: Boolean
}
